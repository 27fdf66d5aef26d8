/*
 * Callback receiving the position of the selected wheel item.
 */
package ui.wheel;

public interface OnWheelItemListener {

    void onItemSelected(int position);
}
