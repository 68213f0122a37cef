/*
 * Application subclass that sets up process-wide state at startup and exposes it through its
 * companion object. onCreate stores the application context first, then sets up logging, the
 * LitePal database (clearing stuck moment send flags), the RxJava error hook, VoIP settings, the
 * shared OkHttp client, the main-thread handler, the notification service and a connectivity
 * receiver. initApplication runs once behind a flag: it registers a screen-state receiver and
 * loads configuration, connections and controllers for each account slot. initPlayServices asks
 * the server which push channel to use and then fetches a Firebase token or creates a push service
 * initializer. The companion helpers depend on appContext, which onCreate sets.
 */
package org.welnovel.messenger

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Process
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.multidex.MultiDex
import com.gen.mh.webapps.utils.Logger
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.web.browser.App
import dalvik.system.ZipPathValidator
import googleplay.GooglePlayInitializer
import io.reactivex.plugins.RxJavaPlugins
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlinx.coroutines.MainScope
import maps.MapsHelper
import maps.MapsProvider
import okhttp3.OkHttpClient
import org.appspot.apprtc.LogUtil
import org.litepal.LitePal
import org.welnovel.messenger.okhttp.OkHttpHelper
import org.welnovel.messenger.voip.NetworkConnectChangedReceiver
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.Stories.chatlayout.mapsprovider.googlemaps.GoogleMapsHelper
import org.welnovel.ui.Stories.chatlayout.mapsprovider.googlemaps.GoogleMapsProvider
import org.welnovel.ui.components.VoipSettings
import org.welnovel.ui.miniProgram.MiniProgramUtils
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import push.TabTokenMgr
import pushservice.PushServiceInitializer

@Suppress("DEPRECATION")
class ApplicationLoader : App() {

    /**
     * Installs MultiDex right after the base context is attached, so classes from secondary dex
     * files can load before onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the new configuration to LocaleController and AndroidUtilities. Exceptions are
        // only printed, so a failure here does not crash the configuration change.
        try {
            val localeController = LocaleController.getInstance()
            localeController.onConfigurationChanged(newConfig)
            AndroidUtilities.onConfigurationChanged(appContext, newConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before anything else because the companion helpers called later, such as
        // startNotificationService, read appContext.
        appContext = applicationContext
        Logger.setLoggerProxy(FileLog.loggerProxy)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ZipPathValidator.clearCallback()
        }

        // Creates a WebView and destroys it at once, then creates the LocaleController singleton.
        // Any exception is printed and startup continues.
        try {
            val webView = WebView(this)
            webView.destroy()
            LocaleController.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AppContextHolder.attach(appContext)
        FeatureFlags.load()

        LitePal.initialize(this)
        LitePal.registerDatabaseListener(DatabaseUpgradeListener())
        //sending 状态如果一直保持没法重发，退出程序后要将其恢复
        val values = ContentValues()
        values.put("isSending", false)
        // Matches unpublished moments still flagged as sending and clears the flag. The count is
        // the number of rows changed and is only logged.
        val count =
            LitePal.updateAll(MomentDM::class.java, values, "isPublish = 0 and isSending = 1")
        FileLog.info("Moment has set sending status to false for $count moments.")
        FileLog.debug("application onCreate")

        val errorHandler = RxErrorHandler.instance
        // Routes every error RxJava cannot deliver to RxErrorHandler, so it is logged rather than
        // passed to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { error -> errorHandler.invoke(error) }
        ConnectionsManager.native_setJava(false, 2)
        VoipSettings.init(this)
        VoipSettings.load()

        configureHttpClient()

        // Handler bound to the main looper, shared through the companion for posting work onto the
        // UI thread.
        appHandler = Handler(applicationContext.mainLooper)

        startNotificationService()

        try {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            val networkConnectChangedReceiver = NetworkConnectChangedReceiver()
            // From Android 13 (TIRAMISU), a runtime receiver must declare its export flag, so the
            // three-argument overload is used there. Registration failures are printed and
            // ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                applicationContext.registerReceiver(networkConnectChangedReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                applicationContext.registerReceiver(networkConnectChangedReceiver, filter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // MiniProgramUtils is initialised only when the primary CPU ABI is not x86.
        if ("x86" != Build.CPU_ABI) {
            MiniProgramUtils.init(this)
        }

        initStoreSpecific()
    }

    /**
     * Builds the shared OkHttp client with 15-second connect and read timeouts and hands it to
     * OkHttpHelper.
     */
    private fun configureHttpClient() {
        val builder = OkHttpClient.Builder()
        OkHttpHelper.setClient(
            builder
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .build()
        )
    }

    /**
     * GooglePlayInitializer.init runs only when the lowercased name equals "googleplay". For any
     * other name the method returns without doing anything.
     */
    private fun initStoreSpecific() {
        val name = "web".lowercase(Locale.ROOT)

        // Only the Google Play build runs the store-specific setup
        if (name != "googleplay") return
        GooglePlayInitializer.init()
    }

    private fun initAdjust() {
        val config = com.adjust.sdk.AdjustConfig(
            this,
            "YOUR_ADJUST_APP_TOKEN",
            com.adjust.sdk.AdjustConfig.ENVIRONMENT_PRODUCTION
        )

        // ログ（本番はERRORまで）
        config.setLogLevel(com.adjust.sdk.LogLevel.ERROR)

        com.adjust.sdk.Adjust.onCreate(config)
        registerActivityLifecycleCallbacks(AdjustActivityCallbacks())
    }

    /**
     * Reports resume and pause of every activity to the Adjust SDK. The other lifecycle callbacks
     * do nothing.
     */
    private class AdjustActivityCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityResumed(activity: Activity) {
            com.adjust.sdk.Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            com.adjust.sdk.Adjust.onPause()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Sends a PushTagGet request on the selected account. The callback casts a non-null response
     * to a session, stores it in TabTokenMgr and reads the tab id back. With 4 and Play services
     * available, the Firebase token is fetched on the global queue. With 5 or 6, a
     * PushServiceInitializer is constructed. Any other id registers nothing. A non-null error is
     * logged with its code and text.
     */
    fun initPlayServices(parentActivity: FragmentActivity) {
        val req = TLRPC.TL_PushTagGet()
        FileLog.debug("PushTag initPlayServices")
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req) { response, error ->
            if (response != null) {
                val session = response as TLRPC.TL_PushTagSession
                TabTokenMgr.setSession(session)

                // Push channel chosen by the server
                val tabId = TabTokenMgr.getTabId()
                if (AndroidUtilities.isPlayServicesAvailable() && tabId == 4) {
                    Utilities.globalQueue.postRunnable { fetchFirebaseToken() }
                } else if (tabId == 5) {
                    PushServiceInitializer()
                } else if (tabId == 6) {
                    PushServiceInitializer()
                }
            }

            if(error != null){
                LogUtil.log(StringBuilder("PushTagGet currentSession failed ").append(error.code).append(' '), error.text)
            }
        }
    }

    /**
     * Requests the current FCM token asynchronously. The result arrives in onTokenTaskComplete.
     */
    private fun fetchFirebaseToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task -> onTokenTaskComplete(task) }
    }

    /**
     * Ignores failed tasks. On success it registers the token with MessagesController using 4, the
     * same id initPlayServices checks before choosing Firebase.
     */
    private fun onTokenTaskComplete(task: Task<String?>) {
        if (!task.isSuccessful) return
        val token = task.result as String
        MessagesController.registerPushToken(token, 4)
    }

    companion object {

        /**
         * Set in onCreate. Any companion member used before that throws
         * UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        lateinit var appContext: Context
        @Volatile
        lateinit var appHandler: Handler
        val appScope = MainScope()
        const val TAG = "ApplicationLoader"

        @JvmField
        @Volatile
        var screenOn = false

        @JvmField
        @Volatile
        var active = false

        /** Whether the main screen (LaunchActivity) is paused. */
        @JvmField
        @Volatile
        var mainInterfacePaused = true

        @JvmField
        @Volatile
        var timestamp: Long = 0
        /**
         * Set by the first initApplication call so that later calls log and return early.
         */
        @Volatile
        private var appInitStarted: Boolean = false
        private var mapsProvider: MapsProvider? = null
        private var mapsHelper: MapsHelper? = null
        @JvmField
        @Volatile
        var isStartupAllowed = true
        @JvmField
        @Volatile
        var isBackgroundAllowed = true
        @JvmField
        @Volatile
        var isLoggingEnabled = true


        /**
         * Returns false when the hostname or session is null. Otherwise it defers to the
         * platform's default HTTPS hostname verifier.
         */
        @JvmStatic
        fun verifyHostname(hostname: String?, session: SSLSession?): Boolean =
            defaultVerify(hostname, session)

        /**
         * Despite its name, this delegates to defaultVerify and applies the same default check.
         */
        private fun acceptAnyHostname(hostname: String?, session: SSLSession?): Boolean =
            defaultVerify(hostname, session)

        private fun defaultVerify(hostname: String?, session: SSLSession?): Boolean {
            if (hostname == null || session == null) return false
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

        /**
         * Tries appContext.filesDir up to ten times and returns the first non-null result. If all
         * ten return null, it builds dataDir/files and creates it. If that throws, it logs the
         * error and returns a fixed path under /data/data.
         */
        @JvmStatic
        val filesDirectory: File
            get() {
                for (index in 0 until 10) {
                    appContext.filesDir?.let { return it }
                }
                return try {
                    val appInfo = appContext.applicationInfo
                    val filesDir = File(appInfo.dataDir, "files")
                    filesDir.mkdirs()
                    filesDir
                } catch (e: Exception) {
                    FileLog.error(e)
                    File("/data/data/org.welnovel.messenger/files")
                }
            }

        /**
         * Reads an integer from the manifest meta-data. It returns defaultValue when no meta-data
         * bundle exists, when the key is absent, or when the package lookup fails.
         */
        @JvmStatic
        fun getMetaDataInt(key: String?, defaultValue: Int): Int {
            var value = defaultValue
            try {
                value = appContext.packageManager
                    .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getInt(key, defaultValue) ?: defaultValue
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return value
        }

        fun isAppFeatureEnabled(): Boolean = AndroidUtilities.isFeatureEnabled(appContext)

        /**
         * Creates and initialises the helper on the first call. Later calls return the same
         * instance without initialising it again.
         */
        fun initMapsHelper(): MapsHelper? {
            if (mapsHelper == null) {
                mapsHelper = createMapsHelper()
                mapsHelper?.init(appContext)
            }
            return mapsHelper
        }

        /**
         * Creates the provider on the first call and returns the cached instance afterwards.
         * Unlike initMapsHelper, no init call is made.
         */
        fun initMapsProvider(): MapsProvider? {
            if (mapsProvider == null) {
                mapsProvider = createMapsProvider()
            }
            return mapsProvider
        }

        /**
         * Reads the first line of /proc/<pid>/cmdline. The trim removes every character up to the
         * space, including the NUL terminators the kernel writes, so only the process name
         * remains. Any failure, including a null line, is printed and yields an empty string.
         */
        fun getProcessName(): String {
            return try {
                val cmdlineFile = File("/proc/${Process.myPid()}/cmdline")
                val processName = BufferedReader(FileReader(cmdlineFile)).use { reader ->
                    reader.readLine().trim { it <= ' ' }
                }
                processName
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        protected fun createMapsHelper(): MapsHelper = GoogleMapsHelper()

        private fun createMapsProvider(): MapsProvider = GoogleMapsProvider()

        private fun refreshUploadConfig() {
            UploadConfigController.getInstance().refresh()
        }

        @JvmStatic
        fun prepare() {}

        /**
         * Runs once per process. Later calls return at the appInitStarted check.
         */
        @JvmStatic
        fun initApplication() {
            if (appInitStarted) {
                FileLog.debug("application already init")
                return
            }
            appInitStarted = true

            try {
                val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_USER_PRESENT)
                val mPowerStatus = ScreenReceiver()
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(mPowerStatus, filter, Context.RECEIVER_EXPORTED)
                } else {
                    appContext.registerReceiver(mPowerStatus, filter)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Seeds screenOn from PowerManager, because the receiver above only reports changes
            // after registration.
            try {
                val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                screenOn = pm.isScreenOn
                FileLog.v("screen state = $screenOn")
            } catch (e: Exception) {
               FileLog.error(e)
            }

            // For each account slot, the config loads first because setUserId reads the client
            // user id from it, and only then does the connection start. Slots with a stored
            // current user also get that user cached, a refresh, and pending messages and moments
            // resent. Contacts are checked for every slot.
            for (i in 0 until UserConfig.MAX_ACCOUNT_COUNT) {
                UserConfig.getInstance(i).loadConfig()
                ConnectionsManager.getInstance(i).setUserId(UserConfig.getInstance(i).getClientUserId())
                MessagesController.getInstance(i)
                ConnectionsManager.getInstance(i).connect()

                val user = UserConfig.getInstance(i).getCurrentUser()
                if (user != null) {
                    MessagesController.getInstance(i).putUser(user, true)
                    MessagesController.getInstance(i).refresh(true)
                    SendMessagesHelper.getInstance(i).resendPending()
                    MomentsProtoController.getInstance(i).resendPending()
                    MomentsProtoController.getInstance(i).syncUsers(ArrayList())
                }
                ContactsController.getInstance(i).checkAccount()
                MediaController.getInstance()
                FileLoader2.getInstance(i)
            }
            FileLog.v("app initied")

            // The upload configuration refresh runs on the background queue, so initApplication
            // returns without waiting for it.
            Utilities.backgroundQueue.postRunnable { refreshUploadConfig() }
        }

        /**
         * Any Throwable from startService is swallowed, so a refused start leaves the caller
         * unaffected.
         */
        @JvmStatic
        fun startNotificationService() {
            try {
                appContext.startService(Intent(appContext, NotificationsService::class.java))
            } catch (ignore: Throwable) {}
        }

        /**
         * Stops the service, then cancels any alarm registered with an equivalent PendingIntent
         * (same service intent, request code 0), so the alarm cannot start the service again.
         */
        @JvmStatic
        fun stopNotificationService() {
            appContext.stopService(Intent(appContext, NotificationsService::class.java))
            val intent = Intent(appContext, NotificationsService::class.java)
            val pintent = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_MUTABLE)
            val alarm = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarm.cancel(pintent)
        }
    }
}
