/*
 * Finishes itself as soon as it is created, without showing any layout.
 */
package com.yz.jdd.module.main;

import android.app.Activity;
import android.os.Bundle;

public class JumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
