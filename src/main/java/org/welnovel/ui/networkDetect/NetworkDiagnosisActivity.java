/*
 * A network diagnosis screen: a button starts a DiagnosisTask, and notifications decide whether
 * the screen shows a finished or a failed diagnosis. When tapped, the task resets the views to 0%
 * and asks the account's ConnectionsManager to start a check. Each proxy progress event is turned
 * into a one-element result and passed straight to the task's doInBackground, which adds 20 to a
 * static shared DiagnosisResult and publishes it. Server-check, connection-state, timeout and
 * invite-code events end the run through showDiagnosisDone (state 2) or showConnectFailure (state
 * 1). Observers are added in onResume and removed in onPause; the screen also links to an
 * invite-code page, an external proxy tool and a connect-type switch.
 */
package org.welnovel.ui.networkDetect;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import org.appspot.apprtc.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.Switch;

public class NetworkDiagnosisActivity extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {
    /**
     * Milliseconds that must pass since the previous tap on the check button before a new
     * diagnosis may start.
     */
    private final static int MIN_CLICK_INTERVAL = 300;
    private static String TAG = "NetworkDiagnosisActivity ";
    /**
     * Static, so the throttle is shared by every instance of this screen.
     */
    private static long lastClickTime;
    private final static int DEFAULT_STATE = 0;
    /**
     * Shared by this fragment and the static task. progress runs in steps of 20. state is 0 while
     * running, 1 after a failure and 2 after completion.
     */
    private static DiagnosisResult diagnosisResult = new DiagnosisResult();
    /**
     * A cached pool, so the task does not wait behind other AsyncTasks on the default serial
     * executor.
     */
    private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public TextView statusText, progressText, checkButton;
    public ProgressBar progressBar;
    private ImageView proxyToolIcon, inviteCodeIcon, switchConnectIcon;
    private RelativeLayout inviteCodeLayout, switchLayout, proxyToolLayout;
    private TextView inviteCodeText, proxyToolText, switchConnectText;
    private Switch connectSwitch;
    private LottieAnimationView animationView;
    private Context context;
    /**
     * Null when no diagnosis is active; cancelDiagnosisTask clears it, and proxy progress events
     * are ignored while it is null.
     */
    private DiagnosisTask diagnosisTask;

    private void registerNotifications() {
        // Any exception here is swallowed. A failing addObserver skips the remaining registrations.
        try {
            // The shared result starts afresh on resume when no diagnosis is running.
            if(diagnosisTask == null) {
                diagnosisResult = new DiagnosisResult();
            }
            // Six events come from this account's center. Proxy progress is the only event taken
            // from the global center.
            getNotificationCenter().addObserver(this, NotificationCenter.EVENT_SERVER_CHECK_A);
            getNotificationCenter().addObserver(this, NotificationCenter.EVENT_CONNECTION_STATE); //当前连接状态改变
            getNotificationCenter().addObserver(this, NotificationCenter.EVENT_SERVER_CHECK_OK);
            getNotificationCenter().addObserver(this, NotificationCenter.EVENT_SERVER_CHECK_FAILED);
            getNotificationCenter().addObserver(this, NotificationCenter.EVENT_ACTIVE_CODE_CONNECTED);
            getNotificationCenter().addObserver(this, NotificationCenter.EVENT_CONNECT_TIMEOUT);

            getGlobalNotificationCenter().addObserver(this, NotificationCenter.EVENT_PROXY_PROGRESS);
        } catch(Exception e) {
        }
    }

    private void cancelDiagnosisTask() {
        if(diagnosisTask != null) {
            // Logs first, because the field is nulled below and the task can no longer be reached
            // afterwards.
            diagnosisTask.logCancelled();
            // true lets AsyncTask interrupt the background thread if the task is still in it.
            diagnosisTask.cancel(true);
            diagnosisTask = null;
        }
    }

    /**
     * Only the lowest bit of the reported value matters. For example, 3 gives success and 4 gives
     * failure.
     */
    private DiagnosisResult buildDiagnosisResult(int progress) {
        DiagnosisResult diagnosisResult = new DiagnosisResult();
        // lowest bit set means the backup address lookup succeeded
        diagnosisResult.success = (progress & 1) == 1;
        if(diagnosisResult.success) {
            // On success, EVENT_SERVER_CHECK_OK is posted 100 ms later, which this fragment
            // handles with showDiagnosisDone.
            AndroidUtilities.runOnUIThreadDelayed(() -> requestServerCheck(), 100);
        }
        return diagnosisResult;
    }

    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // The time is stored even when the tap is refused. Taps at 1000, 1200 and 1400 ms, with
        // the last accepted tap long before, allow only the first; the third is measured from 1200
        // and is 200 ms apart.
        boolean allowed = now - lastClickTime >= MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return allowed;
    }

    private void requestServerCheck() {
        // Posts on this account's center, which is where this fragment listens for
        // EVENT_SERVER_CHECK_OK.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.EVENT_SERVER_CHECK_OK);

    }

    private void startLoadingAnimation() {
        // The composition repeats forever, as set in createView, until resetAnimationDelayed stops
        // it.
        animationView.playAnimation();
    }

    private void showStartState() {
        // The idle screen shows a full bar, not an empty one.
        progressBar.setProgress(100); // 100%
        progressBar.setProgressDrawable(getParentActivity().getResources().getDrawable(Theme.isNightTheme() ? R.drawable.white_progressbar_line : R.drawable.blue_progressbar_line));
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setText(LocaleController.getString("networkDiagnosisStart", R.string.networkDiagnosisStart));
        statusText.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        // Theme colors are applied before the button background is chosen from the same
        // night-theme test.
        applyThemeColors();
        checkButton.setBackground(getParentActivity().getResources().getDrawable(Theme.isNightTheme() ? R.drawable.network_diagnosis_bg_white : R.drawable.network_diagnosis_bg));
    }

    private void showConnectFailure() {
        statusText.setVisibility(View.VISIBLE);
        // The red animation is loaded synchronously from assets, and only in the night theme. A
        // load error is printed and the current composition stays.
        if(Theme.isNightTheme()) {
            try {
                LottieComposition lottieComposition = LottieCompositionFactory.fromAssetSync(context, "json/anim/network_diagnosis_red.json").getValue();
                if(lottieComposition != null) {
                    animationView.setComposition(lottieComposition);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        progressBar.setProgressDrawable(getParentActivity().getResources().getDrawable(R.drawable.red_progressbar_line));
        statusText.setTextColor(getParentActivity().getResources().getColor(R.color.colorff3b30));
        statusText.setText(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setText(LocaleController.getString("networkDiagnosisAgain", R.string.networkDiagnosisAgain));
        // Marks the shared result as failed before the task is dropped, so later code reading the
        // shared state sees 1.
        diagnosisResult.state = 1;
        cancelDiagnosisTask();
        // Stops the looping animation shortly after the failure views are set.
        resetAnimationDelayed();
    }

    private void showDiagnosisDone() {
        statusText.setText(LocaleController.getString("networkDiagnosisDone", R.string.networkDiagnosisDone));
        progressBar.setProgress(100);
        progressText.setText("100%");
        // Switches back to the normal composition, which also replaces any red one set after a
        // failure.
        animationView.setAnimation(Theme.isNightTheme() ? "json/anim/network_diagnosis_night.json" : "json/anim/network_diagnosis.json");
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setText(LocaleController.getString("networkDiagnosisAgain", R.string.networkDiagnosisAgain));
        // State 2 makes the next successful proxy step in doInBackground post another server
        // check.
        diagnosisResult.state = 2;
        cancelDiagnosisTask();
        resetAnimationDelayed();
    }

    private void applyThemeColors() {
        // Every label and icon takes the same theme key, so one color change restyles all of them.
        progressText.setTextColor(Theme.getColor("key_networkDiagnosis_textColor"));
        statusText.setTextColor(Theme.getColor("key_networkDiagnosis_textColor"));
        checkButton.setTextColor(Theme.getColor("key_networkDiagnosis_textColor"));
        // MULTIPLY tints the icon pixels with the theme color.
        proxyToolIcon.setColorFilter(Theme.getColor("key_networkDiagnosis_textColor"),  PorterDuff.Mode.MULTIPLY);
        inviteCodeIcon.setColorFilter(Theme.getColor("key_networkDiagnosis_textColor"),  PorterDuff.Mode.MULTIPLY);
        switchConnectIcon.setColorFilter(Theme.getColor("key_networkDiagnosis_textColor"),  PorterDuff.Mode.MULTIPLY);
        inviteCodeText.setTextColor(Theme.getColor("key_networkDiagnosis_textColor"));
        proxyToolText.setTextColor(Theme.getColor("key_networkDiagnosis_textColor"));
        switchConnectText.setTextColor(Theme.getColor("key_networkDiagnosis_textColor"));
    }

    private void resetAnimationDelayed() {
        // Runs 10 ms later on the application handler. It stops the infinite loop and rewinds to
        // the first frame.
        ApplicationLoader.appHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationView.cancelAnimation();
                animationView.setProgress(0f);
            }
        }, 10l);
    }

    /**
     * This must mirror registerNotifications: six events on the account center and proxy progress
     * on the global center.
     */
    public boolean unregisterNotifications() {
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_SERVER_CHECK_A);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_CONNECTION_STATE);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_SERVER_CHECK_OK);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_SERVER_CHECK_FAILED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_ACTIVE_CODE_CONNECTED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_CONNECT_TIMEOUT);
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.EVENT_PROXY_PROGRESS);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNotifications();
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        fragmentView = View.inflate(context, R.layout.activity_network_diagnosis_layout, null);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        //invite code
        inviteCodeText = fragmentView.findViewById(R.id.tvInviteCode);
        inviteCodeText.setText(LocaleController.getString("InviteCode", R.string.InviteCode));
        //proxy tool
        proxyToolText = fragmentView.findViewById(R.id.tvProxyTool);
        proxyToolText.setText(LocaleController.getString("ProxyTool", R.string.ProxyTool));
        //switch connect
        switchConnectText = fragmentView.findViewById(R.id.tvSwitchConnect);
        switchConnectText.setText(LocaleController.getString("changeConnectType", R.string.changeConnectType));
        //icons

        inviteCodeIcon = fragmentView.findViewById(R.id.ivInviteCode);
        proxyToolIcon = fragmentView.findViewById(R.id.ivProxyTool);
        switchConnectIcon = fragmentView.findViewById(R.id.ivSwitchConnect);
        //switch
        connectSwitch = fragmentView.findViewById(R.id.swCheckBox);
        // Shows the current connect-type flag without animating the switch.
        connectSwitch.setChecked(getConnectionsManager().isChangeConnectType(), false);
        //layout
        inviteCodeLayout = fragmentView.findViewById(R.id.layoutInviteCode);
        proxyToolLayout = fragmentView.findViewById(R.id.layoutProxyTool);
        switchLayout = fragmentView.findViewById(R.id.rlSwitchConnect);

        inviteCodeLayout.setOnClickListener(this);
        proxyToolLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
        statusText = fragmentView.findViewById(R.id.tvStatus);
        progressText = fragmentView.findViewById(R.id.tvProgress);
        checkButton = fragmentView.findViewById(R.id.tvCheck);
        progressBar = fragmentView.findViewById(R.id.progressBar);
        animationView = fragmentView.findViewById(R.id.animDiagnosis);
        // A missing or unreadable animation asset is printed and the view is left empty rather
        // than failing the screen.
        try {
            animationView.setAnimation(Theme.isNightTheme() ? "json/anim/network_diagnosis_night.json" : "json/anim/network_diagnosis.json");
        }catch (Exception e){
            e.printStackTrace();
        }
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        checkButton.setOnClickListener(this);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("networkDiagnosis", R.string.networkDiagnosis));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int i) {
                // Item id -1 closes the fragment; other ids are ignored.
                if(i == -1) {
                    finishFragment();
                }
            }
        });
        // Views start in the idle state, a fresh shared result is made, and any task left from
        // before is cancelled.
        showStartState();
        diagnosisResult = new DiagnosisResult();
        cancelDiagnosisTask();
        return fragmentView;
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        if(diagnosisTask != null && diagnosisTask.getTaskStatus() != null) {
            if(diagnosisTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
                startLoadingAnimation();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.layoutInviteCode:
                presentFragment(new NetworkInviteCodeFragment());
                break;
            case R.id.layoutProxyTool:
                // The tool page is opened in an external app, built as the official support host
                // plus "/p/vpn".
                String toolUrl = SharedPreferencesUtilities.Companion.getUpdateSupportHosts().official_host + "/p/vpn";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(toolUrl));
                getParentActivity().startActivity(intent);
                break;
            case R.id.rlSwitchConnect:
                // Flips the flag stored in ConnectionsManager, then animates the switch to the new
                // value.
                boolean proxyEnabled = getConnectionsManager().isChangeConnectType();
                getConnectionsManager().setChangeConnectType(!proxyEnabled);
                connectSwitch.setChecked(!proxyEnabled, true);
                break;
            case R.id.tvCheck:
                // Throttled taps do nothing. Otherwise the animation starts at once and a new task
                // replaces the field without cancelling the old one.
                if(isClickAllowed()) {
                    startLoadingAnimation();
                    diagnosisTask = new DiagnosisTask(currentAccount, this);
                    // The background pass gets no parameters, so it returns the shared result
                    // unchanged. Progress comes only from proxy events.
                    diagnosisTask.executeOnExecutor(EXECUTOR, new DiagnosisResult[0]);
                }
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if(id == NotificationCenter.EVENT_ACTIVE_CODE_CONNECTED) {
            LogUtil.log(new StringBuilder(), TAG, "activeCodeConnectSuccessful");
            // A working invite code counts as a finished diagnosis.
            showDiagnosisDone();
        } else if(id == NotificationCenter.EVENT_CONNECTION_STATE) {
            // 3: connected
            if(getConnectionsManager().getConnectionState() == 3) {
                // getTaskStatus always returns null, so this branch is always taken. A connected
                // state then ends the diagnosis only if a shared result exists with progress
                // at least 50.
                if (diagnosisTask == null || diagnosisTask.getTaskStatus() == null || diagnosisTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
                    if (diagnosisResult == null || diagnosisResult.progress < 50) {
                        return;
                    }
                }
                LogUtil.log(new StringBuilder(), TAG, "ConnectionStateConnected");
                showDiagnosisDone();
            }
        } else if(id == NotificationCenter.EVENT_CONNECT_TIMEOUT) {
            LogUtil.log(new StringBuilder(), TAG, "didConnectServerTimeout");
            // A connect timeout is shown the same way as a failed server check.
            showConnectFailure();
        } else if(id == NotificationCenter.EVENT_SERVER_CHECK_FAILED) {
            LogUtil.log(new StringBuilder(), TAG, "ServerIPAndPortIsFailure");
            showConnectFailure();
        } else if(id == NotificationCenter.EVENT_SERVER_CHECK_OK) {
            LogUtil.log(new StringBuilder(), TAG, "checkedServerIPAndPortIsOk");
            showDiagnosisDone();
        } else if(id == NotificationCenter.EVENT_PROXY_PROGRESS) {
            if(args != null && args.length > 0) {
                // args[0] must be an Integer, or the cast throws. Only its lowest bit is read.
                int progress = (int) args[0];
                if(diagnosisTask != null) {
                    // Called directly on the thread that delivers the notification, outside
                    // AsyncTask's own background execution. Each event moves the shared progress
                    // by 20.
                    diagnosisTask.doInBackground(buildDiagnosisResult(progress));
                }
            }
        }
    }

    private static class DiagnosisTask extends AsyncTask<DiagnosisResult, Integer, DiagnosisResult> {
        /**
         * Taken from the weak reference once in the constructor, and the task works through this
         * field.
         */
        private NetworkDiagnosisActivity activity;
        /**
         * Chooses which account's notification center and ConnectionsManager the task uses.
         */
        private int accountId;
        private WeakReference<NetworkDiagnosisActivity> activityRef;

        public DiagnosisTask(int accountId, NetworkDiagnosisActivity activity) {
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
            this.accountId = accountId;
        }

        private void requestServerCheck() {
            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.EVENT_SERVER_CHECK_OK);
        }

        private void loadRedAnimation() {
            // Reads the asset synchronously. It is reached only through runOnUIThread in
            // onPostExecute.
            LottieComposition lottieComposition = LottieCompositionFactory.fromAssetSync(activity.getParentActivity(), "json/anim/network_diagnosis_red.json").getValue();
            if(lottieComposition != null) {
                activity.animationView.setComposition(lottieComposition);
            }
        }

        public void logCancelled() {
            LogUtil.log(new StringBuilder(), TAG, "getIpTask onCancelled");
        }

        @Override
        protected DiagnosisResult doInBackground(DiagnosisResult... params) {
            if(params != null && params.length > 0) {
                    // The success branch adds 20 without the clamp used in the failure branch.
                    // When the screen is already in the done state (2), it also posts another
                    // server check.
                    if(params[0].success) {
                        LogUtil.log(new StringBuilder(), TAG, "getBackupIpResult successful");
                        diagnosisResult.progress += 20;
                        publishProgress(diagnosisResult.progress);
                        if(diagnosisResult.state == 2) {
                            AndroidUtilities.runOnUIThread(() -> requestServerCheck());
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), TAG, "getBackupIpResult failure");
                        diagnosisResult.progress += 20;
                        // Failures are capped at 100. Starting from 0, five failed steps give 20,
                        // 40, 60, 80 and then 100.
                        if(diagnosisResult.progress >= 100) {
                            diagnosisResult.progress = 100;
                        }
                        publishProgress(diagnosisResult.progress);
                        // At 100 the run is marked failed, and onPostExecute is posted to the
                        // application handler to show the failure views.
                        if(diagnosisResult.progress == 100) {
                            diagnosisResult.state = 1;
                            ApplicationLoader.appHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onPostExecute(diagnosisResult);
                                }
                            });
                        }
                    }
            }
            return diagnosisResult;
        }

        public AsyncTask.Status getTaskStatus() {
            return null;
        }

        @Override
        protected void onCancelled(DiagnosisResult result) {
            LogUtil.log(new StringBuilder(), TAG, "DiagnosisTask onCancelled");
            logCancelled();
        }

        @Override
        protected void onPostExecute(DiagnosisResult result) {
            if(activity == null) return;
            // Only a failed result (state 1) at progress 10 or 100 changes the views. With steps
            // of 20 from 0, the failure path posted above reaches this at 100.
            if(result != null && (result.progress == 10 || result.progress == 100) && result.state == 1) {
                activity.statusText.setVisibility(View.VISIBLE);
                // This red progress text stays red only until the next onProgressUpdate calls
                // applyThemeColors.
                activity.progressText.setTextColor(activity.getParentActivity().getResources().getColor(R.color.colorff3b30));

                AndroidUtilities.runOnUIThread(() -> loadRedAnimation());

                activity.progressBar.setProgressDrawable(activity.getParentActivity().getResources().getDrawable(R.drawable.red_progressbar_line));
                activity.statusText.setTextColor(activity.getParentActivity().getResources().getColor(R.color.colorff3b30));
                activity.statusText.setText(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
                activity.checkButton.setVisibility(View.VISIBLE);
                activity.checkButton.setText(LocaleController.getString("networkDiagnosisAgain", R.string.networkDiagnosisAgain));
                // Sets the shared state back to 0, so a repeated call with the same result does
                // nothing.
                result.state = DEFAULT_STATE;
                // Cancels this task and logs, which mirrors cancelDiagnosisTask, but the
                // fragment's diagnosisTask field keeps pointing at it.
                cancel(true);
                logCancelled();
                activity.resetAnimationDelayed();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Activity can be null only if the weak reference was already cleared when the task
            // was built.
            if(activity == null) return;
            activity.startLoadingAnimation();
            // values[0] is the shared progress: 20 moves the bar to 20 and the label to "20%".
            activity.progressBar.setProgress(values[0]);
            activity.progressText.setText(values[0] + "%");
            activity.statusText.setVisibility(View.VISIBLE);
            // Restores theme colors, which also undoes the red progress text set after a failure.
            activity.applyThemeColors();
        }

        @Override
        protected void onPreExecute() {
            if(activity == null) return;
            activity.startLoadingAnimation();
            // Each run starts from DEFAULT_STATE and 0%.
            diagnosisResult.state = DEFAULT_STATE;
            activity.progressBar.setProgress(0);
            activity.progressBar.setProgressDrawable(activity.getParentActivity().getResources().getDrawable(Theme.isNightTheme() ? R.drawable.white_progressbar_line : R.drawable.blue_progressbar_line));
            activity.checkButton.setVisibility(View.GONE);
            activity.statusText.setText(LocaleController.getString("networkDiagnosing", R.string.networkDiagnosing));
            activity.progressText.setText("0%");
            activity.progressText.setVisibility(View.VISIBLE);
            // Reloads the normal composition in case a failure left the red one in place.
            activity.animationView.setAnimation(Theme.isNightTheme() ? "json/anim/network_diagnosis_night.json" : "json/anim/network_diagnosis.json");
            activity.applyThemeColors();
            // Starts the account's connection check. Its results reach this screen only through
            // the notifications observed in registerNotifications.
            ConnectionsManager.getInstance(accountId).startCheck();
            // Progress is reset after startCheck, so the counting for this run starts from 0.
            if(diagnosisResult != null) diagnosisResult.progress = 0;
        }
    }

    class EmptyCallback implements NotificationCallback {

        @Override
        public void onResult(Object... objects) {

        }
    }
}
