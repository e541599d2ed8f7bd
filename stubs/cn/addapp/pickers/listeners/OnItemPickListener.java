/*
 * Stand-in for the picker library's cn.addapp.pickers.listeners.OnItemPickListener: told which
 * item of a list picker was chosen.
 */
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {

    void onItemPicked(int index, T item);
}
