/*
 * Callback pair signalling that an item's selection started and finished.
 */
package com.helper;

public interface OnDragVHListener {
    void onItemSelected();

    void onItemFinish();
}
