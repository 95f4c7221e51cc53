/*
 * Empty AppCompatActivity subclass with no behavior of its own.
 */
package com.solnelix.android;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
