package org.welnovel.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.tgnet.ConnectionsManager;

import stubs.server.StandInServer;
import stubs.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host here: runs the real app under Robolectric as a device would start it, prints the
 * visible screen's text and saves a PNG of it under target/screens/: the activity's window and the
 * windows above it (dialogs, popup windows, sheets), each where the window manager puts it.
 *
 * <p>Run by the README's start command ({@code mvn test -Dtest=AppStart ...}). Properties:
 * <ul>
 * <li>{@code intent.action}, {@code intent.data}, {@code intent.type}, {@code intent.extras}
 *     ({@code k=v,k2=v2}): an intent to start instead of the launcher intent; without an action
 *     the manifest's launcher activity is started.</li>
 * <li>{@code script}: steps separated by {@code ;}, each on the top-most window a finger reaches:
 *     {@code tap:Text} (a view showing Text; a disabled one takes the touch and does nothing),
 *     {@code tap:@id/name}, {@code tap:x,y} (screen pixels),
 *     {@code longtap:...} and {@code swipe:...=left} (or {@code =right}) on the same targets,
 *     {@code scroll:@id/name=down} (or {@code =up}), {@code scroll:Text} (until its row shows whole, below the action bar;
 *     a row taller than the room there ends with its top just below the bar),
 *     {@code type:Text} (into the focused or first text field, the cursor after it), {@code type:@id/name=Text},
 *     {@code enter} (the keyboard's action key in the focused field: send, search; its Enter key where the field asks for no action),
 *     {@code back}, {@code wait:ms}, {@code sms:+15550100=12345} (an SMS that phone sends to the
 *     stand-in server's gateway; {@code =@id/name}: the text that view shows), {@code code:+15550100} (types the code the stand-in last sent to
 *     that phone or e-mail; {@code code:ann@example.com} also the code sent to a pay e-mail being bound;
 *     {@code code:ann@example.com=@id/name} types it into that field).</li>
 * <li>{@code server.down=true}: the app's server address (its data-centre setting) is a closed port;
 *     the backup-address lookups still reach the stand-in.</li>
 * <li>{@code phone} (the SIM's number), {@code grant} (the permissions the user allows, e.g.
 *     {@code camera,location}; every other request is denied), {@code location} ({@code lat,lon}).</li>
 * <li>{@code gallery} (a folder): the device's shared storage, whose files the media index lists
 *     (DeviceMedia); its videos get a first frame and a length from the video decoder. The device's
 *     gallery app takes the app's requests to pick a file (ACTION_PICK, ACTION_GET_CONTENT): the
 *     step {@code pick:beach.png} (or {@code pick:a.png,b.png}) picks that file of the folder,
 *     {@code back} picks none.</li>
 * </ul>
 * The stand-in server (stubs/server) is started first, on a free port the app's server setting
 * then points at, with its state kept in target/stand-in-server/state.json between runs.
 * It is the host's part only: all that the app does happens in src/main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-mdpi", shadows = {RepeatingAnimatorShadow.class, DeviceMedia.Places.class, AppStart.Keyboard.class, AppStart.Input.class, Microphone.class})
public class AppStart {

    private static int shots;
    /** The toasts the app had shown when the last screen was printed. */
    private static int toastsReported;
    private static StandInServer server;
    private static ShadowActivity.PermissionsRequest answered;
    private static boolean realTime;

    @Test
    public void start() throws Exception {
        // the screens of this run only
        File[] earlier = new File("target/screens").listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        server = StandInServer.start(0, new File("target/stand-in-server/state.json"));
        // the app's clock runs as a device's does: no faster than real time, and a frame the app asks
        // for is drawn when the clock reaches it rather than moving the clock on
        realTime = true;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // the device's media player plays the app's sounds (a red packet's receive sound)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(Boolean.getBoolean("server.down") ? closedPort() : server.getPort()));
        System.setProperty(org.welnovel.messenger.ObtainAddress.LOOKUP_PORT_PROPERTY, String.valueOf(server.backup().getPort()));
        System.setProperty(org.welnovel.messenger.voip.SignalingClient.PORT_PROPERTY, String.valueOf(server.signaling().getPort()));
        System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        if (Boolean.getBoolean("moments.down")) {
            server.moments().close();
        }
        device(true);
        for (String name : System.getProperty("grant", "").split(",")) {
            if (name.trim().equals("overlay")) {
                // the user lets the app draw over other apps (Settings.canDrawOverlays)
                org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            } else if (!name.isBlank()) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions(name.trim()));
            }
        }
        device(RuntimeEnvironment.getApplication());
        keyboard(RuntimeEnvironment.getApplication());
        DeviceMedia.install();
        gallery();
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
        device(false);
    }

    /**
     * The device's soft keyboard: while the app shows it (InputMethodManager.showSoftInput), the
     * app's windows see their visible frame (Keyboard) a keyboard's height, a third of the screen,
     * shorter, as on a device, and lay out again; once it is hidden, the whole frame again.
     */
    static void keyboard(android.content.Context context) {
        shadowOf(context.getSystemService(android.view.inputmethod.InputMethodManager.class)).setSoftInputVisibilityHandler(shown -> {
            Keyboard.height = shown ? context.getResources().getDisplayMetrics().heightPixels / 3 : 0;
            try {
                Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
                for (Object root : new ArrayList<Object>(ReflectionHelpers.getField(global, "mRoots"))) {
                    View view = ReflectionHelpers.callInstanceMethod(root, "getView");
                    if (view != null) {
                        view.requestLayout();
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The input method: active while its keyboard shows for the focused field, as on a device, so the app's hideSoftInputFromWindow hides it. */
    @org.robolectric.annotation.Implements(android.view.inputmethod.InputMethodManager.class)
    public static class Input extends org.robolectric.shadows.ShadowInputMethodManager {
        @org.robolectric.annotation.Implementation
        @Override
        protected boolean isActive() {
            return isSoftInputVisible();
        }
    }

    /** The screen: the part of it a window sees (a view's visible frame) is less the soft keyboard while that shows. */
    @org.robolectric.annotation.Implements(android.view.Display.class)
    public static class Keyboard extends org.robolectric.shadows.ShadowDisplay {
        static int height;
        @org.robolectric.annotation.RealObject
        private android.view.Display display;

        @org.robolectric.annotation.Implementation
        protected void getRectSize(android.graphics.Rect outRect) {
            org.robolectric.util.reflector.Reflector.reflector(Screen.class, display).getRectSize(outRect);
            outRect.bottom -= height;
        }

        @org.robolectric.util.reflector.ForType(android.view.Display.class)
        interface Screen {
            @org.robolectric.util.reflector.Direct
            void getRectSize(android.graphics.Rect outRect);
        }
    }

    /** A port on 127.0.0.1 that nothing listens on: with {@code -Dserver.down=true} the app's server address refuses connections. */
    public static int closedPort() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * With {@code -Ddevice=dir} the device keeps its storage (the app's data directory) in dir
     * between runs: put in place before the app is created, saved after the last step.
     */
    static void device(boolean restore) throws java.io.IOException {
        String saved = System.getProperty("device", "");
        if (saved.isEmpty()) {
            return;
        }
        java.nio.file.Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("org.welnovel.messenger.web-dataDir");
        java.nio.file.Path dir = new File(saved).toPath();
        java.nio.file.Path from = restore ? dir : data;
        java.nio.file.Path to = restore ? data : dir;
        if (!java.nio.file.Files.isDirectory(from)) {
            return;
        }
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = to.resolve(from.relativize(p).toString());
                if (java.nio.file.Files.isDirectory(p)) {
                    java.nio.file.Files.createDirectories(target);
                } else {
                    java.nio.file.Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * The videos of {@code -Dgallery} (a folder, or files; DeviceMedia lists them in the media
     * index): the device's video decoder gives each a first frame (a plain 320x180 picture) and a
     * length of 5 s, whether it is opened by path or by file descriptor (it is not decoded).
     */
    static void gallery() {
        List<File> files = new ArrayList<>();
        for (String path : System.getProperty("gallery", "").split(",")) {
            File f = new File(path.trim()).getAbsoluteFile();
            File[] inside = f.isDirectory() ? f.listFiles() : null;
            for (File file : inside != null ? inside : new File[] {f}) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        List<File> videos = new ArrayList<>();
        for (File file : files) {
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(java.util.Locale.ROOT));
            if (mime != null && mime.startsWith("video/")) {
                videos.add(file);
                Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xFF3A5F8F);
                for (long time : new long[] {-1, 0, 1}) {
                    org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(file.getPath(), time, frame);
                }
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
            }
        }
        if (!videos.isEmpty()) {
            // A video opened by file descriptor is known by its size.
            org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> {
                try {
                    long size = new java.io.FileInputStream(fd).getChannel().size();
                    for (File video : videos) {
                        if (video.length() == size) {
                            return video.getPath();
                        }
                    }
                } catch (java.io.IOException e) {
                    // not a file: no video of the gallery
                }
                return fd + ":" + offset;
            });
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
        device(activity);
        return follow(activity);
    }

    /** The permissions a {@code -Dgrant} name stands for, as the device's permission dialog groups them. */
    static String[] permissions(String name) {
        switch (name) {
            case "camera":
                return new String[] {Manifest.permission.CAMERA};
            case "location":
                return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case "microphone":
                return new String[] {Manifest.permission.RECORD_AUDIO};
            case "contacts":
                return new String[] {Manifest.permission.READ_CONTACTS};
            case "phone":
                return new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS};
            case "storage":
                return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
            case "notifications":
                return new String[] {Manifest.permission.POST_NOTIFICATIONS};
            default:
                return new String[] {name};
        }
    }

    /**
     * The device as the properties describe it, seen through this context's services: a SIM with the
     * phone number {@code -Dphone}, GPS and network fixes at {@code -Dlocation=lat,lon}, and a
     * fingerprint sensor with a fingerprint enrolled ({@code -Dfingerprint=true}).
     */
    static void device(android.content.Context context) {
        if (Boolean.getBoolean("fingerprint")) {
            org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(context.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
        }
        String phone = System.getProperty("phone", "");
        if (!phone.isEmpty()) {
            ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
            telephony.setSimState(TelephonyManager.SIM_STATE_READY);
            telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
            telephony.setLine1Number(phone);
        }
        String at = System.getProperty("location", "");
        if (!at.isEmpty()) {
            ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                locations.setProviderEnabled(provider, true);
                Location location = new Location(provider);
                location.setLatitude(Double.parseDouble(at.substring(0, at.indexOf(',')).trim()));
                location.setLongitude(Double.parseDouble(at.substring(at.indexOf(',') + 1).trim()));
                location.setAccuracy(10);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                locations.simulateLocation(location);
            }
        }
    }

    /**
     * Answers the activity's latest permission request as its user would, once: allows what
     * {@code -Dgrant} names (granted at the start) and denies the rest; the app's
     * onRequestPermissionsResult runs.
     */
    static boolean answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The device's network reaches the internet, as the app checks before some requests (AndroidUtilities.isNetworkAvailable). */
    public static void online() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The services the host created and has not destroyed. */
    static final List<org.robolectric.android.controller.ServiceController<? extends Service>> services = new ArrayList<>();

    /**
     * Creates and starts the services the app asked to start since the last call, as a device would;
     * first destroys those that stopped themselves (stopSelf), as the system does.
     */
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, next).create().startCommand(0, 1));
        }
    }

    /** Starts the activities that were asked for since the last call, and returns the one on top. */
    public static Activity follow(Activity top) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        settle(300);
        for (int i = 0; i < 10; i++) {
            startServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && DeviceMedia.gallery != null && asksForPicture(next)) {
                // the device's gallery app opens on it, until the pick: step or back
                picking = next;
                pickingFor = top;
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            if (toFront(top, next)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, next).setup();
            under.put(started.get(), top);
            controllers.put(started.get(), started);
            top = started.get();
            device(top);
            settle(300);
        }
        // an activity the app finished goes (paused, stopped, destroyed) and the one it was started
        // over shows again, as the device's activity stack does; a task in the back stays there
        while (top.isFinishing() && under.containsKey(top)) {
            Activity finished = top;
            top = under.remove(finished);
            if (!inBack.remove(finished)) {
                controllers.get(finished).pause().stop();
            } else {
                inBack.add(top);
            }
            controllers.remove(finished).destroy();
            // a service the finished activity stopped goes with it
            startServices();
            settle(300);
        }
        while (answerPermissions(top)) {
            settle(300);
        }
        // a window whose views asked to be laid out while no frame was scheduled for it (as an
        // opened page's views can be) is laid out in the next frame, as the device's next vsync does
        View decor = top.getWindow().getDecorView();
        if (decor.isLayoutRequested() && decor.getParent() != null) {
            decor.getParent().requestLayout();
            settle(100);
        }
        if (shadowOf(top).isTaskMovedToBack() && inBack.add(top)) {
            // the app's task went to the back (Activity.moveTaskToBack): the activity pauses and stops,
            // and the device shows its home screen
            android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(top);
            instrumentation.callActivityOnStop(top);
            settle(300);
        }
        return top;
    }

    /** A "pick a picture" request the device's gallery app shows (with -Dgallery), and the activity that asked. */
    static Intent picking;
    static Activity pickingFor;

    /** An intent for another app to pick a file (ACTION_PICK, ACTION_GET_CONTENT), or a chooser of one. */
    static boolean asksForPicture(Intent intent) {
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        return asked != null && asked.getComponent() == null
                && (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction()));
    }

    /**
     * The gallery app answers the pending request with the gallery's files of those names (one, or
     * several where it allows that), by their media index address, as the system's picker does;
     * with none ({@code back}) the request is cancelled.
     */
    static void pick(String names) {
        if (picking == null) {
            throw new IllegalStateException("no app asks for a picture");
        }
        Intent result = null;
        if (names != null) {
            result = new Intent();
            for (String name : names.split(",")) {
                Uri uri = DeviceMedia.uriOf(name.trim());
                if (result.getData() == null) {
                    result.setData(uri);
                    result.setClipData(android.content.ClipData.newRawUri(null, uri));
                } else {
                    result.getClipData().addItem(new android.content.ClipData.Item(uri));
                }
            }
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent asked = picking;
        picking = null;
        shadowOf(pickingFor).receiveResult(asked, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    /** The activity each started one was started over, and the controllers that drive their lives. */
    static final java.util.Map<Activity, Activity> under = new java.util.HashMap<>();
    static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    /** Activities whose task the app moved to the back; the device shows its home screen instead. */
    static final java.util.Set<Activity> inBack = new java.util.HashSet<>();

    /**
     * Whether the intent, started while the app's task runs, only brings the task (or its top
     * activity) to the front, as the device does: the launcher's intent in a new task (no task
     * cleared), or an intent for the top activity when its launch mode keeps one instance (it gets
     * the intent). A task that was in the back comes to the front: its top activity starts again.
     */
    static boolean toFront(Activity top, Intent next) throws Exception {
        boolean launcher = Intent.ACTION_MAIN.equals(next.getAction()) && next.hasCategory(Intent.CATEGORY_LAUNCHER)
                && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0;
        boolean single = top.getClass().getName().equals(next.getComponent().getClassName())
                && RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode
                        != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        if (!launcher && !single) {
            return false;
        }
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        if (single) {
            instrumentation.callActivityOnNewIntent(top, next);
        }
        if (inBack.remove(top)) {
            java.lang.reflect.Field moved = ShadowActivity.class.getDeclaredField("isTaskMovedToBack");
            moved.setAccessible(true);
            moved.set(shadowOf(top), false);
            instrumentation.callActivityOnRestart(top);
            instrumentation.callActivityOnStart(top);
            instrumentation.callActivityOnResume(top);
        }
        settle(300);
        return true;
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

    /**
     * Ends a test's activity as the system ends a finished one (paused, stopped, destroyed: its window
     * goes), then runs what the main looper holds, so that no frame or message of it runs in the next test.
     */
    public static void close(Activity activity) {
        activity.finish();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        if (WindowManagerGlobal.getInstance().getWindowViews().contains(activity.getWindow().getDecorView())) {
            activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for the given time, giving background threads (the network) time too;
     * in the start command the time passes in real time.
     */
    public static void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        long real = System.nanoTime();
        do {
            // in the start command the app's clock moves on as far as real time has
            long step = realTime ? Math.max(1, (System.nanoTime() - real) / 1000000) : 50;
            real += step * 1000000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            for (View root : realTime ? WindowManagerGlobal.getInstance().getWindowViews() : List.<View>of()) {
                // the display draws the frames the windows' views ask for (a pager's scroll moves on as it is drawn)
                if (root.isDirty() && root.isShown()) {
                    root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (SystemClock.uptimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity perform(Activity activity, String step) throws Exception {
        List<View> reach = reachable(activity);
        View top = reach.get(0);
        if (step.equals("back") && picking != null) {
            // the user leaves the gallery app without a pick
            pick(null);
        } else if (step.startsWith("pick:")) {
            pick(step.substring(5).trim());
        } else if (step.equals("back")) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (top.dispatchKeyEventPreIme(key)) {
                    // taken before the input method, as a device hands a key first (the moment viewer closes there)
                } else {
                    // then to the window's views and its owner (the activity's onBackPressed, a dialog's cancel)
                    top.dispatchKeyEvent(key);
                }
            }
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5).trim()));
        } else if (step.startsWith("sms:") && step.contains("=")) {
            // the text, or (@id/name) what that view on the screen shows, as the user reads it there
            String text = step.substring(step.indexOf('=') + 1).trim();
            if (text.startsWith("@id/")) {
                text = ((TextView) found(reach, text)).getText().toString();
            }
            server.receiveSms(step.substring(4, step.indexOf('=')).trim(), text);
            settle(300);
        } else if (step.startsWith("code:")) {
            // code:<phone or e-mail>, or code:<phone or e-mail>=@id/name to type it into that field
            String[] to = step.substring(5).trim().split("=", 2);
            return perform(activity, "type:" + (to.length > 1 ? to[1].trim() + "=" : "") + issuedCode(to[0].trim()));
        } else if (step.startsWith("tap:")) {
            String what = step.substring(4).trim();
            View clickable = what.matches("\\d+,\\d+") ? null : found(reach, what);
            while (clickable != null && !clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            // a text field is touched, as a finger does: a click alone doesn't focus it
            if (clickable != null && clickable.isClickable() && clickable.isEnabled() && !(clickable instanceof EditText)) {
                clickable.performClick();
            } else {
                Spot spot = spot(reach, what);
                touch(spot.window, new float[] {spot.x, spot.y}, 0, 0);
            }
        } else if (step.startsWith("longtap:")) {
            Spot spot = spot(reach, step.substring(8).trim());
            touch(spot.window, new float[] {spot.x, spot.y}, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, 0);
        } else if (step.startsWith("swipe:") && step.contains("=")) {
            Spot spot = spot(reach, step.substring(6, step.lastIndexOf('=')).trim());
            float to = spot.x + spot.window.getWidth() * 0.6f * (step.endsWith("=left") ? -1 : 1);
            touch(spot.window, new float[] {spot.x, spot.y, Math.max(1, Math.min(spot.window.getWidth() - 1, to)), spot.y}, 0, 0);
        } else if (step.startsWith("scroll:")) {
            String what = step.substring(7).trim();
            if (what.startsWith("@id/") && what.contains("=")) {
                View v = found(reach, what.substring(0, what.indexOf('=')));
                while (!v.canScrollVertically(1) && !v.canScrollVertically(-1) && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                scroll(v, what.endsWith("=up") ? -1 : 1);
            } else {
                scrollTo(activity, what);
            }
        } else if (step.startsWith("type:")) {
            String what = step.substring(5);
            EditText field = null;
            String text = what;
            if (what.startsWith("@id/") && what.contains("=")) {
                View v = found(reach, what.substring(0, what.indexOf('=')));
                field = v instanceof EditText ? (EditText) v : null;
                text = what.substring(what.indexOf('=') + 1);
            } else {
                field = typedField(reach);
            }
            if (field == null) {
                throw new IllegalStateException("no text field for " + step);
            }
            field.requestFocus();
            field.setText(text);
            field.setSelection(field.length());
        } else if (step.equals("enter")) {
            EditText field = typedField(reach);
            if (field == null) {
                throw new IllegalStateException("no text field for " + step);
            }
            int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
            if (action == android.view.inputmethod.EditorInfo.IME_ACTION_NONE) {
                // a field that asks for no action key: the keyboard's Enter key (a new line in a multi-line field)
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            } else {
                field.onEditorAction(action);
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        return follow(activity);
    }

    /**
     * The windows on the screen from the activity's own up, bottom to top in the order the window
     * manager stacked them: its dialogs, popup windows and sheets come after it.
     */
    public static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> shown = new ArrayList<>();
        if (inBack.contains(activity)) {
            // the home screen, and over it only the windows the app draws over other apps
            shown.add(home(activity));
            for (View root : all) {
                if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0
                        && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    shown.add(root);
                }
            }
            return shown;
        }
        shown.add(decor);
        for (View root : all.subList(all.indexOf(decor) + 1, all.size())) {
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The device's home screen: an empty screen-sized window of no app. */
    static View home(Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        android.widget.FrameLayout home = new android.widget.FrameLayout(activity.getApplicationContext());
        home.setContentDescription("home screen");
        home.setBackgroundColor(Color.DKGRAY);
        home.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        home.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        return home;
    }

    /**
     * The windows a finger reaches, top first: down to the first that takes every touch (a dialog,
     * a focusable popup window), as the window manager hands touches on.
     */
    public static List<View> reachable(Activity activity) {
        List<View> windows = windows(activity);
        List<View> reach = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            int flags = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            reach.add(windows.get(i));
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                break;
            }
        }
        return reach;
    }

    /**
     * Where the window is on the screen: an activity's where it was laid out; one above it placed by
     * its gravity and offsets and kept on the screen, as the window manager places it (the host lays
     * every window out at the screen's corner).
     */
    static int[] place(View root) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        int[] at = new int[2];
        if (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            root.getLocationOnScreen(at);
            return at;
        }
        android.util.DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        Rect frame = new Rect();
        int gravity = Gravity.getAbsoluteGravity(params.gravity, root.getLayoutDirection());
        Gravity.apply(gravity, root.getWidth(), root.getHeight(), screen, params.x, params.y, frame);
        if ((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
            Gravity.applyDisplay(gravity, screen, frame);
        }
        return new int[] {frame.left, frame.top};
    }

    /** A point a finger touches: the window it falls in and the point in that window. */
    private static final class Spot {
        final View window;
        final float x;
        final float y;

        Spot(View window, float x, float y) {
            this.window = window;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Where a finger touches {@code what}: a screen point {@code x,y} in the top-most reachable window
     * that holds it (else the one that takes every touch), or the middle of the view showing the
     * text or with the id.
     */
    static Spot spot(List<View> reach, String what) {
        if (!what.matches("\\d+,\\d+")) {
            View v = found(reach, what);
            float[] c = centre(v);
            return new Spot(v.getRootView(), c[0], c[1]);
        }
        int x = Integer.parseInt(what.substring(0, what.indexOf(',')));
        int y = Integer.parseInt(what.substring(what.indexOf(',') + 1));
        View window = reach.get(reach.size() - 1);
        for (View w : reach) {
            int[] at = place(w);
            if (x >= at[0] && y >= at[1] && x < at[0] + w.getWidth() && y < at[1] + w.getHeight()) {
                window = w;
                break;
            }
        }
        int[] at = place(window);
        return new Spot(window, x - at[0], y - at[1]);
    }

    /** The view showing the text (or with the id) in the top-most window that has one; it must exist. */
    static View found(List<View> windows, String what) {
        for (View root : windows) {
            View v = find(root, what);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalStateException("nothing shows " + what);
    }

    /** The middle of the part of the view that shows, in its window. */
    static float[] centre(View v) {
        Rect shows = new Rect();
        if (!v.getGlobalVisibleRect(shows)) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            shows.set(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        }
        return new float[] {shows.exactCenterX(), shows.exactCenterY()};
    }

    /**
     * One finger on the window: down at the first point, held {@code holdMs} (the main looper's
     * clock runs on, so a long press is seen), moved in steps of 10 ms through to the last point,
     * held still {@code stillMs} there (no fling) and lifted.
     */
    static void touch(View window, float[] points, long holdMs, long stillMs) {
        long down = SystemClock.uptimeMillis();
        event(window, down, MotionEvent.ACTION_DOWN, points[0], points[1]);
        if (holdMs > 0) {
            // held in real time too, as a finger is: the app's timers on threads of their own (an
            // Rx timer's long press) see the time pass before the finger lifts
            try {
                Thread.sleep(holdMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (long held = 0; held < holdMs; held += 16) {
                // a frame each 16 ms, as the display's vsync comes: a layout asked for on the touch holds no press check back
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, holdMs - held)));
            }
        }
        float x = points[0];
        float y = points[1];
        for (int p = 2; p < points.length; p += 2) {
            for (int i = 1; i <= 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                x = points[p - 2] + (points[p] - points[p - 2]) * i / 10;
                y = points[p - 1] + (points[p + 1] - points[p - 1]) * i / 10;
                event(window, down, MotionEvent.ACTION_MOVE, x, y);
            }
        }
        if (stillMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stillMs));
            event(window, down, MotionEvent.ACTION_MOVE, x, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        event(window, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void event(View window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags the scrolling view's content by half the height of what shows of it: down (to what is below) or up.
     * The finger stops before it lifts, longer than the velocity tracker looks back (200 ms), so the drag flings nothing.
     */
    static void scroll(View v, int direction) {
        Rect shows = new Rect();
        v.getGlobalVisibleRect(shows);
        float quarter = shows.height() / 4f;
        touch(v.getRootView(), new float[] {shows.exactCenterX(), shows.exactCenterY() + quarter * direction,
                shows.exactCenterX(), shows.exactCenterY() - quarter * direction}, 0, 250);
        settle(200);
    }

    /** Drags the scrolling view's content up by the distance: the finger first moves just past the touch slop, which a drag takes up, then that far. */
    static void lift(View v, int distance) {
        Rect shows = new Rect();
        v.getGlobalVisibleRect(shows);
        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        touch(v.getRootView(), new float[] {shows.exactCenterX(), shows.bottom - 1, shows.exactCenterX(), shows.bottom - 2 - slop,
                shows.exactCenterX(), shows.bottom - 1 - slop - distance}, 0, 250);
        settle(200);
    }

    /**
     * Scrolls the reachable windows' scrolling views, the largest first, down then up, until the text's row shows whole below
     * the action bar; once the row's top shows, it is lifted to the middle of the room below the bar, or, taller than that room,
     * until its top is just below the bar.
     */
    static void scrollTo(Activity activity, String text) {
        for (int direction : new int[] {1, -1}) {
            List<View> scrolling = new ArrayList<>();
            for (View root : reachable(activity)) {
                scrollingViews(root, scrolling);
            }
            scrolling.sort((a, b) -> b.getWidth() * b.getHeight() - a.getWidth() * a.getHeight());
            for (View v : scrolling) {
                for (int i = 0; i < 50 && !showsFully(reachable(activity), text) && v.canScrollVertically(direction); i++) {
                    int below = belowBar(reachable(activity), text);
                    if (below > 0) {
                        lift(v, below);
                    } else {
                        scroll(v, direction);
                    }
                }
                if (showsFully(reachable(activity), text)) {
                    return;
                }
            }
        }
        if (!showsFully(reachable(activity), text)) {
            throw new IllegalStateException("no scrolling shows " + text);
        }
    }

    private static void scrollingViews(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollingViews(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * Whether the text's row (a list's child, else the view showing it) shows whole below the action bar, or, taller than the
     * room there, from just below the bar (less than a finger's touch slop, which a drag takes up first).
     */
    private static boolean showsFully(List<View> windows, String text) {
        int below = belowBar(windows, text);
        return below >= 0 && below <= ViewConfiguration.get(windows.get(0).getContext()).getScaledTouchSlop();
    }

    /**
     * How far to lift the text's row when it shows from its top down but not whole: taller than the room below the action bar,
     * until its top is just below the bar; else to the middle of that room. 0 when it shows whole with no bar over it; -1 when
     * it shows neither way.
     */
    private static int belowBar(List<View> windows, String text) {
        for (View root : windows) {
            View v = find(root, text);
            for (View in = v; in != null && in.getParent() instanceof View; in = (View) in.getParent()) {
                v = in.getParent() instanceof androidx.recyclerview.widget.RecyclerView ? in : v;
            }
            Rect shows = new Rect();
            android.graphics.Point at = new android.graphics.Point();
            int bar = barBottom(root);
            if (v != null && v.getGlobalVisibleRect(shows, at) && shows.top >= bar) {
                if (shows.height() == v.getHeight()) {
                    return 0;
                }
                if (shows.top == at.y) {
                    return shows.top - bar - Math.max(0, (shows.bottom - bar - v.getHeight()) / 2);
                }
            }
        }
        return -1;
    }

    /** The bottom of the window's shown action bars (0 when none shows). */
    private static int barBottom(View v) {
        Rect bar = new Rect();
        if (v instanceof org.welnovel.ui.ActionBar.ActionBar) {
            return v.isShown() && v.getGlobalVisibleRect(bar) ? bar.bottom : 0;
        }
        int bottom = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            bottom = Math.max(bottom, barBottom(((ViewGroup) v).getChildAt(i)));
        }
        return bottom;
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
            if (latest == null && server.store().wallet != null) {
                // the code the wallet's stand-in sent to a pay e-mail being bound
                for (stubs.server.WalletHandlers.Wallet wallet : server.store().wallet.wallets.values()) {
                    if (key.equals(walletField(wallet, "pendingEmail").toLowerCase()) && !walletField(wallet, "emailCode").isEmpty()) {
                        return walletField(wallet, "emailCode");
                    }
                }
            }
        }
        if (latest == null) {
            throw new IllegalStateException("no code was sent to " + target);
        }
        return latest.code;
    }

    private static String walletField(stubs.server.WalletHandlers.Wallet wallet, String name) {
        try {
            java.lang.reflect.Field field = stubs.server.WalletHandlers.Wallet.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(wallet);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first visible view that shows the text (or content description), or has the id
     * {@code @id/name}: of those, the first that is on the screen (not scrolled out of sight).
     */
    public static View find(View v, String what) {
        View onScreen = find(v, what, true);
        return onScreen != null ? onScreen : find(v, what, false);
    }

    private static View find(View v, String what, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.startsWith("@id/") ? v.getId() != View.NO_ID && idName(v).equals(what.substring(4))
                : (v instanceof TextView && what.contentEquals(((TextView) v).getText()))
                        || (v.getContentDescription() != null && what.contentEquals(v.getContentDescription()))) {
            if (!onScreen || v.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The focused field of the top window that has one (a text's handle popup above takes no typing), else the first field. */
    static EditText typedField(List<View> reach) {
        View focused = null;
        for (int i = 0; focused == null && i < reach.size(); i++) {
            focused = reach.get(i).findFocus();
        }
        EditText field = focused instanceof EditText && focused.isShown() ? (EditText) focused : null;
        for (int i = 0; field == null && i < reach.size(); i++) {
            field = firstEditText(reach.get(i));
        }
        return field;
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

    /**
     * The visible view tree: one line a view, with its class, id and the text it shows, and where a
     * view that takes taps shows no text, or is a list's row, the screen point to touch it at
     * ({@code tap:x,y}, which longtap: and swipe: take too).
     */
    public static String viewTree(View root) {
        StringWriter out = new StringWriter();
        dump(root, 0, new PrintWriter(out), place(root));
        return out.toString();
    }

    private static void dump(View v, int depth, PrintWriter out, int[] window) {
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
        if (v instanceof android.webkit.WebView && org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
            // a web view draws nothing here: the address it shows
            line.append(" url=\"").append(org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append('"');
        }
        if (v.getContentDescription() != null) {
            line.append(" desc=\"").append(v.getContentDescription()).append('"');
        } else if ((v.isClickable() && !(v instanceof TextView) || v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)
                && v.getRootView() != v && v.getGlobalVisibleRect(new Rect())) {
            float[] c = centre(v);
            line.append(" tap:").append(Math.round(window[0] + c[0])).append(',').append(Math.round(window[1] + c[1]));
        }
        out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out, window);
            }
        }
    }

    /** The text a view shows: its own, or that of its text views one a line. */
    static String shownText(View v) {
        if (v instanceof TextView) {
            return String.valueOf(((TextView) v).getText());
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            String shown = child.getVisibility() == View.VISIBLE ? shownText(child) : "";
            text.append(text.length() > 0 && !shown.isEmpty() ? "\n" : "").append(shown);
        }
        return text.toString();
    }

    /**
     * The frames the device draws before the screen is looked at: the windows are drawn again, 16 ms
     * later, while their views ask for it (an image fading in takes nine frames), up to 20 frames.
     */
    static void frames(List<View> windows) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(windows.get(0).getWidth(), 1), Math.max(windows.get(0).getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            boolean again = false;
            for (View root : windows) {
                if (root.isDirty() || frame == 0) {
                    root.draw(canvas);
                    again |= root.isDirty();
                }
            }
            if (!again) {
                return;
            }
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Prints the screen's text and saves its PNG under target/screens/: the activity's window and the
     * windows above it (dialogs, popup windows, sheets), each at its place, dimming what is behind
     * a window that dims it, as the screen shows them.
     */
    public static File report(Activity activity, String step) throws Exception {
        frames(windows(activity));
        List<View> windows = windows(activity);
        StringBuilder tree = new StringBuilder(viewTree(windows.get(0)));
        for (View root : windows.subList(1, windows.size())) {
            int[] at = place(root);
            tree.append("--- window ").append(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle())
                    .append(" at ").append(at[0]).append(',').append(at[1])
                    .append(" size ").append(root.getWidth()).append('x').append(root.getHeight()).append('\n')
                    .append(viewTree(root));
        }
        if (picking != null) {
            tree.append("--- the gallery app asks for a picture: pick:<a file of ").append(DeviceMedia.gallery).append(">\n");
        }
        // a toast shown since the last screen, as the system shows it over the windows near the bottom
        // (a toast made of the app's own view shows the text of that view)
        String toast = ShadowToast.shownToastCount() > toastsReported ? String.valueOf(ShadowToast.getTextOfLatestToast() != null
                ? ShadowToast.getTextOfLatestToast() : shownText(ShadowToast.getLatestToast().getView())) : null;
        toastsReported = ShadowToast.shownToastCount();
        if (toast != null) {
            tree.append("--- toast: ").append(toast).append('\n');
        }
        System.out.println("=== " + activity.getClass().getName() + " after: " + step);
        System.out.print(tree);
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        try (FileOutputStream txt = new FileOutputStream(new File(dir, name + ".txt"))) {
            txt.write(tree.toString().getBytes("UTF-8"));
        }
        File png = new File(dir, name + ".png");
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != decor && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            int[] at = place(root);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        if (toast != null) {
            android.text.TextPaint text = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(14 * decor.getResources().getDisplayMetrics().density);
            android.text.StaticLayout lines = android.text.StaticLayout.Builder.obtain(toast, 0, toast.length(), text,
                    (int) Math.min(Math.ceil(text.measureText(toast)), bitmap.getWidth() * 3 / 4)).setAlignment(android.text.Layout.Alignment.ALIGN_CENTER).build();
            float pad = 12 * decor.getResources().getDisplayMetrics().density;
            float left = (bitmap.getWidth() - lines.getWidth()) / 2f;
            float top = bitmap.getHeight() * 0.8f - lines.getHeight();
            android.graphics.Paint box = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            box.setColor(0xe0323232);
            canvas.drawRoundRect(left - pad, top - pad, left + lines.getWidth() + pad, top + lines.getHeight() + pad, pad * 2, pad * 2, box);
            canvas.translate(left, top);
            lines.draw(canvas);
        }
        try (FileOutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("=== saved " + png.getPath());
        return png;
    }
}
