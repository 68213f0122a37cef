package org.welnovel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.tgnet.ConnectionsManager;

import stubs.server.StandInServer;
import stubs.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.List;

/**
 * The app's host here: runs the real app under Robolectric as a device would start it, prints the
 * visible screen's text and saves a PNG of it under target/screens/.
 *
 * <p>Run by the README's start command ({@code mvn test -Dtest=AppStart ...}). Properties:
 * <ul>
 * <li>{@code intent.action}, {@code intent.data}, {@code intent.type}, {@code intent.extras}
 *     ({@code k=v,k2=v2}): an intent to start instead of the launcher intent; without an action
 *     the manifest's launcher activity is started.</li>
 * <li>{@code script}: steps separated by {@code ;}: {@code enter} (the keyboard's action key in the focused
 *     field: send, search), {@code tap:Text} (a view showing Text),
 *     {@code tap:@id/name}, {@code tap:x,y} (screen pixels), {@code type:Text} (into the focused
 *     or first text field), {@code type:@id/name=Text}, {@code back}, {@code wait:ms},
 *     {@code sms:+15550100=12345} (an SMS that phone sends to the stand-in server's gateway),
 *     {@code code:+15550100} (types the code the stand-in last sent to that phone or e-mail).</li>
 * </ul>
 * The stand-in server (stubs/server) is started first, on a free port the app's server setting
 * then points at, with its state kept in target/stand-in-server/state.json between runs.
 * It is the host's part only: all that the app does happens in src/main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static int shots;
    private static StandInServer server;

    @Test
    public void start() throws Exception {
        server = StandInServer.start(0, new File("target/stand-in-server/state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.setProperty(org.welnovel.messenger.voip.SignalingClient.PORT_PROPERTY, String.valueOf(server.signaling().getPort()));
        System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        Activity activity = launch(intentFromProperties());
        report(activity, "start");
        String script = System.getProperty("script", "");
        for (String step : script.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            activity = perform(activity, step);
            report(activity, step);
        }
    }

    /** The intent the properties give, or the manifest's launcher intent. */
    static Intent intentFromProperties() {
        String action = System.getProperty("intent.action", "");
        if (action.isEmpty()) {
            return launcherIntent();
        }
        Intent intent = new Intent(action);
        String data = System.getProperty("intent.data", "");
        String type = System.getProperty("intent.type", "");
        if (!data.isEmpty() && !type.isEmpty()) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        } else if (!type.isEmpty()) {
            intent.setType(type);
        }
        for (String kv : System.getProperty("intent.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return intent;
    }

    /** Starts the activity the intent resolves to, then each activity it starts in turn; returns the top one. */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity handles " + intent);
        }
        ResolveInfo info = found.get(0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        startServices();
        online();
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        return follow(activity);
    }

    /** The device's network reaches the internet, as the app checks before some requests (AndroidUtilities.isNetworkAvailable). */
    public static void online() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Creates and starts the services the app asked to start since the last call, as a device would. */
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildService(cls, next).create().startCommand(0, 1);
        }
    }

    /** Starts the activities that were asked for since the last call, and returns the one on top. */
    public static Activity follow(Activity top) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        settle(300);
        for (int i = 0; i < 10; i++) {
            startServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            top = Robolectric.buildActivity(cls, next).setup().get();
            settle(300);
        }
        return top;
    }

    /**
     * Forgets the controllers that earlier tests in this JVM left for these accounts (Robolectric
     * keeps the app's static fields), so that a test starts with their dialogs and history empty,
     * and closes their connections, so that none reconnects to the next test's server with an old session.
     */
    public static void forgetAccounts(int... accounts) throws ReflectiveOperationException, InterruptedException {
        for (int account : accounts) {
            android.content.SharedPreferences preferences = org.robolectric.RuntimeEnvironment.getApplication()
                    .getSharedPreferences("connections" + account, android.content.Context.MODE_PRIVATE);
            preferences.edit().putLong("authKeyId", -1).commit();
            org.welnovel.tgnet.ConnectionsManager.getInstance(account).cleanup();
            long end = System.currentTimeMillis() + 30000;
            while (preferences.contains("authKeyId") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        for (Class<?> type : new Class<?>[] {org.welnovel.messenger.MessagesController.class,
                org.welnovel.messenger.MessagesStorage.class, org.welnovel.messenger.SendMessagesHelper.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("Instance");
            field.setAccessible(true);
            Object[] instances = (Object[]) field.get(null);
            for (int account : accounts) {
                instances[account] = null;
            }
        }
    }

    /** Runs the main looper for the given time, giving background threads (the network) time too. */
    public static void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (SystemClock.uptimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity perform(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5).trim()));
        } else if (step.startsWith("sms:") && step.contains("=")) {
            server.receiveSms(step.substring(4, step.indexOf('=')).trim(), step.substring(step.indexOf('=') + 1).trim());
            settle(300);
        } else if (step.startsWith("code:")) {
            return perform(activity, "type:" + issuedCode(step.substring(5).trim()));
        } else if (step.startsWith("tap:")) {
            String what = step.substring(4).trim();
            if (what.matches("\\d+,\\d+")) {
                String[] xy = what.split(",");
                tapAt(root, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else {
                View v = find(root, what);
                if (v == null) {
                    throw new IllegalStateException("nothing shows " + what);
                }
                int[] at = new int[2];
                v.getLocationInWindow(at);
                View clickable = v;
                while (clickable != null && !clickable.isClickable() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                if (clickable != null && clickable.isClickable()) {
                    clickable.performClick();
                } else {
                    tapAt(root, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
                }
            }
        } else if (step.startsWith("type:")) {
            String what = step.substring(5);
            EditText field = null;
            String text = what;
            if (what.startsWith("@id/") && what.contains("=")) {
                View v = find(root, what.substring(0, what.indexOf('=')));
                field = v instanceof EditText ? (EditText) v : null;
                text = what.substring(what.indexOf('=') + 1);
            } else {
                View focused = root.findFocus();
                field = focused instanceof EditText && focused.isShown() ? (EditText) focused : firstEditText(root);
            }
            if (field == null) {
                throw new IllegalStateException("no text field for " + step);
            }
            field.requestFocus();
            field.setText(text);
        } else if (step.equals("enter")) {
            View focused = root.findFocus();
            EditText field = focused instanceof EditText && focused.isShown() ? (EditText) focused : firstEditText(root);
            if (field == null) {
                throw new IllegalStateException("no text field for " + step);
            }
            field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        return follow(activity);
    }

    /** The latest code the stand-in sent to the phone number or e-mail address (what its user reads). */
    static String issuedCode(String target) {
        String key = target.contains("@") ? target.toLowerCase() : Store.digits(target);
        Store.Code latest = null;
        synchronized (server.store()) {
            for (Store.Code code : server.store().codes.values()) {
                if (code.target.equals(key) && (latest == null || code.expires > latest.expires)) {
                    latest = code;
                }
            }
        }
        if (latest == null) {
            throw new IllegalStateException("no code was sent to " + target);
        }
        return latest.code;
    }

    static void tapAt(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The first visible view that shows the text (or content description), or has the id {@code @id/name}. */
    public static View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.startsWith("@id/")) {
            if (v.getId() != View.NO_ID && idName(v).equals(what.substring(4))) {
                return v;
            }
        } else if ((v instanceof TextView && what.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && what.contentEquals(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static EditText firstEditText(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText found = firstEditText(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The visible view tree: one line a view, with its class, id and the text it shows. */
    public static String viewTree(View root) {
        StringWriter out = new StringWriter();
        dump(root, 0, new PrintWriter(out));
        return out.toString();
    }

    private static void dump(View v, int depth, PrintWriter out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getName());
        if (v.getId() != View.NO_ID && !idName(v).isEmpty()) {
            line.append(" @id/").append(idName(v));
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text).append('"');
            } else if (((TextView) v).getHint() != null) {
                line.append(" hint=\"").append(((TextView) v).getHint()).append('"');
            }
        }
        if (v.getContentDescription() != null) {
            line.append(" desc=\"").append(v.getContentDescription()).append('"');
        }
        out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Prints the screen's text and saves its PNG under target/screens/. */
    public static File report(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        String tree = viewTree(root);
        System.out.println("=== " + activity.getClass().getName() + " after: " + step);
        System.out.print(tree);
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        try (FileOutputStream txt = new FileOutputStream(new File(dir, name + ".txt"))) {
            txt.write(tree.getBytes("UTF-8"));
        }
        File png = new File(dir, name + ".png");
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("=== saved " + png.getPath());
        return png;
    }
}
