/*
 * A bare activity whose content view is one empty LinearLayout, giving dialog and toast tests a
 * window and a content root.
 */
package com.melnovio.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

/** Test-only host for the dialogs and toasts. */
public class DialogHostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));
    }
}
