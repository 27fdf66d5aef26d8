/*
 * Stand-in for the PickerView custom-layout hook (com.bigkoo.pickerview.listener.CustomListener):
 * receives the app's inflated picker layout so it can wire its own buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    void customLayout(View v);
}
