package org.welnovel.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's activities' base: a FragmentActivity, so library screens and services that need one
 * (sign-in, push setup) can use any of them.
 */
public class BaseActivity extends FragmentActivity {
}
