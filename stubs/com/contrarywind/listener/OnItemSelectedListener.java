/*
 * Stand-in for the WheelView selection listener (com.contrarywind.listener.OnItemSelectedListener):
 * told the index of the item the wheel came to rest on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
