package org.welnovel.ui.networkDetect;

/**
 * Where a network diagnosis stands: whether the last address check succeeded, the progress shown
 * (0 to 100) and the state (0 default, 1 failed, 2 done).
 */
public class DiagnosisResult {
    public boolean success;
    public int progress;
    public int state;
}
