// Stand-in for the wheel picker library (com.bigkoo.pickerview): the library is an Android library
// project not served in a form that runs here. A small working wheel drawn in code.
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
