/*
 * Callback reporting that an item moved between two list positions.
 */
package com.helper;

public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
