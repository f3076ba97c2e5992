// Stand-in for the swipe menu list library (com.baoyz.swipemenulistview): the library is an Android
// library project not served in a form that runs here. A small working list with row menus.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
