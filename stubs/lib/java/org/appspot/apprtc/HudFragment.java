/*
 * Statistics go as raw text into one TextView made in code; updates before the view exists or
 * while not resumed are dropped.
 */
package org.appspot.apprtc;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.webrtc.StatsReport;

/**
 * Stand-in for the AppRTC demo's HudFragment: the call's statistics over the video, one line per
 * report value, shown when its "DISPLAY_HUD" argument is set.
 */
public class HudFragment extends Fragment {

    private TextView statsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statsView = new TextView(inflater.getContext());
        statsView.setTextColor(Color.WHITE);
        statsView.setTextSize(10);
        Bundle args = getArguments();
        statsView.setVisibility(args != null && args.getBoolean("org.appspot.apprtc.DISPLAY_HUD") ? View.VISIBLE : View.INVISIBLE);
        return statsView;
    }

    public void updateEncoderStatistics(StatsReport[] reports) {
        if (statsView == null || !isResumed()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (StatsReport report : reports) {
            text.append(report.type).append(' ').append(report.id).append('\n');
            for (StatsReport.Value value : report.values) {
                text.append("  ").append(value.name).append(": ").append(value.value).append('\n');
            }
        }
        statsView.setText(text);
    }
}
