/*
 * Holds one row's menu items in order; the package-visible list is read by SwipeMenuListView.
 */
package com.renrenia.rain.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：一行的侧滑菜单
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
