/*
 * Callback for moving an item from one position to another, returning a boolean.
 */
package com.jalrenex.drag;

public interface OnRearrangeListener {
    public abstract boolean onRearrange(int from, int to);
}
