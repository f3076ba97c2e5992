// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
