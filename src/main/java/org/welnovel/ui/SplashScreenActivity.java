/*
 * Activity that immediately starts LaunchActivity and then finishes itself, so it does not stay on
 * the back stack after the hand-off.
 */
package org.welnovel.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class SplashScreenActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }
}
