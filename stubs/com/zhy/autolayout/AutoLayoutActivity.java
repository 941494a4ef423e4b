/*
 * Stand-in for com.zhy.autolayout.AutoLayoutActivity (AutoLayout): the base activity of the screens
 * that scale their layouts to a design size. The layouts here use dp, so nothing is scaled; it is an
 * AppCompatActivity.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
