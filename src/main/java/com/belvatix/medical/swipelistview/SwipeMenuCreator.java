/*
 * Single-method callback interface whose implementers receive a SwipeMenu through create.
 */
package com.belvatix.medical.swipelistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
