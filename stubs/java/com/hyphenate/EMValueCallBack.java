// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate;

public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
