package com.valralix.live.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that set up their own toolbar and permissions (EnterActivity).
 */
public class TActivity extends AppCompatActivity {
}
