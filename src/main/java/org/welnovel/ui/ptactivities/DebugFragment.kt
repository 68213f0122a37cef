/*
 * Shows a debug screen as a list of tappable rows for setting a custom server address, sharing
 * recent, full or crash logs as zip files, clearing logs, viewing the current connection address,
 * and seeing the build ABI and a CDN flag. Row positions are handed out once in onFragmentCreate,
 * and the adapter maps each adapter position back to a row through those indices, both when
 * binding titles and when handling taps. The log-sharing rows share one progress dialog built in
 * initViews. It is shown before an async compression starts and dismissed on the UI thread from
 * the completion callback, which then shares the zip or shows a no-logs toast.
 */
package org.welnovel.ui.ptactivities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.BuildVars
import org.welnovel.messenger.FileCompressor
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.FileShareHelper
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.EmptyDialogListener
import org.welnovel.ui.SchemeTestFragment

/**
 * A fragment whose whole state is the list view, the row indices and the shared progress dialog.
 */
class DebugFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Created in initViews and reused by every log-sharing row; it stays null until createView has
     * run, so the ?. calls do nothing before then.
     */
    private var progressDialog: AlertDialog2? = null

    //ROWS
    private var rowCount: Int = 0
    /**
     * Every index starts at -1, which no adapter position can equal, so an index left unassigned
     * is never bound or matched on tap.
     */
    private var customIpRow = -1
    private var recentLogRow = -1
    private var allLogsRow = -1
    private var crashLogsRow = -1
    private var clearLogsRow = -1
    private var schemeTestRow = -1
    private var currentAddressRow = -1
    private var abiRow = -1
    /**
     * Last index handed out, 7; its row shows a fixed label plus a value chosen by
     * BuildInfo.SHOW_DEBUG_INFO.
     */
    private var cdnRow = -1

    /**
     * Runs before createView builds the adapter, so getItemCount already sees the final rowCount.
     */
    override fun onFragmentCreate(): Boolean {
        assignRowIndices()
        return true
    }


    /**
     * Order matters: fragmentView is only set inside initViews, so it must run before fragmentView
     * is returned here.
     */
    override fun createView(context: Context?): View {
        setupActionBar()
        setBackListener()
        initViews(context)
        return fragmentView
    }

    private fun setBackListener() {
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the fragment; any other id is ignored.
                if (id == -1) finishFragment()
            }
        })
    }

    // schemeTestRow is not assigned here, so that row stays hidden
    private fun assignRowIndices() {
        // Each post-increment hands out the current count and then bumps it, so this order is the
        // on-screen order: custom IP gets 0, recent log 1, and so on up to cdn 7, leaving rowCount
        // at 8.
        customIpRow = rowCount++
        recentLogRow = rowCount++
        allLogsRow = rowCount++
        crashLogsRow = rowCount++
        clearLogsRow = rowCount++
        currentAddressRow = rowCount++
        abiRow = rowCount++
        cdnRow = rowCount++
    }

    private fun setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setOccupyStatusBar(false)
        actionBar.setTitle("Logs")
    }

    @SuppressLint("InflateParams")
    private fun initViews(context: Context?) {
        // Inflated with a null parent, hence the lint suppression above; the layout must contain a
        // RecyclerView with id recyclerView for setupRecyclerView to find.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_debug, null)
        // One progress dialog, titled with the app name, is built here and shown later by the
        // recent, all and crash log rows.
        progressDialog = AlertDialog2(context, 1).apply {
            setTitle(LocaleController.getString("AppName", R.string.AppName))
        }
        setupRecyclerView(context)
    }

    private fun setupRecyclerView(context: Context?) {
        recyclerView = fragmentView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is an inner class, so it reads rowCount and the row indices straight from
        // this fragment.
        recyclerView.adapter = DebugAdapter()
    }

    inner class DebugAdapter : RecyclerView.Adapter<DebugViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_debug, parent, false)
            return DebugViewHolder(view)
        }

        override fun onBindViewHolder(holder: DebugViewHolder, position: Int) {
            // The listener captures the position at bind time, so taps go through the same
            // position-to-row mapping as bindRow; each rebind of a recycled holder replaces the
            // previous listener.
            holder.setOnClickListener(View.OnClickListener { view -> onItemClick(position) })
            bindRow(position, holder)
        }

        override fun getItemCount(): Int {
            // 8 once assignRowIndices has run.
            return rowCount
        }

        private fun onItemClick(position: Int) {
            // The first branch whose index equals the position wins; abiRow and cdnRow have no
            // branch, so tapping them does nothing.
            when (position) {
                customIpRow -> {
                    AlertDialog2.AlertDialogBuilder(parentActivity).apply {
                        val view = View.inflate(parentActivity, R.layout.dialog_set_address, null)
                        val ipView: EditText = view.findViewById(R.id.ipView)
                        val portView: EditText = view.findViewById(R.id.portView)
                        ipView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                        portView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                        ipView.setHintTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                        portView.setHintTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))

                        setView(view)
                        setNegativeButton(LocaleController.getString("CustomAddressSure", R.string.CustomAddressCancle), null)
                        setPositiveButton(LocaleController.getString("CustomAddressSure", R.string.CustomAddressSure)) { dialog, which ->
                            val ip = ipView.text.toString()
                            val port = portView.text.toString()
                            // Needs a non-blank ip and a non-empty port. The port is trimmed
                            // before toInt, so " 443 " becomes 443, while "44a" or an all-space
                            // port throws, the catch logs it and setDataCenter is not called.
                            if (!TextUtils.isEmpty(ip) && ip.trim().isNotEmpty() && !TextUtils.isEmpty(port)) {
                                try {
                                    getConnectionsManager().setDataCenter(ip.trim(), port.trim().toInt())
                                } catch (e: Exception) {
                                    FileLog.e(e)
                                }
                            }
                        }

                        // show() returns the dialog; turning off outside-touch cancel means only
                        // the two buttons close it.
                        show().setCanceledOnTouchOutside(false)
                    }
                }

                // Passes this fragment, so the zip is shared from its parent activity.
                recentLogRow -> packAndSendLogs(this@DebugFragment)

                allLogsRow -> {
                    val rootFile = ApplicationLoader.appContext.getExternalFilesDir(null)
                    progressDialog?.show()
                    progressDialog?.setMessage(LocaleController.getString("sortLogFiles", R.string.sortLogFiles))
                    progressDialog?.setCanceledOnTouchOutside(false)
                    // Zips the whole logs folder under the external files directory. The callback
                    // gets the zip or null; only the dismissal is posted to the UI thread, while
                    // the toast or share runs directly in the callback.
                    FileCompressor().compressPathAsync("${rootFile?.absolutePath}${File.separator}" + "logs") { file ->
                        AndroidUtilities.runOnUIThread {
                            progressDialog?.apply {
                                dismiss()
                            }

                        }
                        if (file == null) {
                            AndroidUtilities.showToast(LocaleController.getString("NoLogs", R.string.NoLogs))
                        } else {
                            FileShareHelper.shareFile(parentActivity, file)
                        }
                    }
                }

                crashLogsRow -> {
                    val crashRootDir = AndroidUtilities.getCrashLogPath()
                    val crashRootDirFile = File(crashRootDir)
                    // list() returns bare names, so each one is joined back onto crashRootDir to
                    // build the File list to zip.
                    val dumpFiles = crashRootDirFile.list()
                    val files = ArrayList<File>()
                    for (subFileName in dumpFiles) {
                        files.add(File(crashRootDir, subFileName))
                    }
                    progressDialog?.show()
                    progressDialog?.setMessage(LocaleController.getString("sortLogFiles", R.string.sortLogFiles))
                    progressDialog?.setCanceledOnTouchOutside(false)
                    // shareFile
                    val zipRootfile = ApplicationLoader.appContext.getExternalFilesDir(null)
                    // Targets logs.zip in the external files directory, the same path
                    // packAndSendLogs uses.
                    FileCompressor().compressAsync("${zipRootfile?.absolutePath}${File.separator}logs.zip", files) { file ->
                        AndroidUtilities.runOnUIThread {
                            progressDialog?.apply {
                                dismiss()
                            }
                        }
                        if (file == null) {
                            AndroidUtilities.showToast(LocaleController.getString("NoLogs", R.string.NoLogs))
                        } else {
                            FileShareHelper.shareFile(parentActivity, file)
                        }
                    }
                }

                clearLogsRow -> {
                    AlertDialog2(parentActivity, 0).apply {
                        setMessage(LocaleController.getString("AreYouSureDeleteLogs", R.string.AreYouSureDeleteLogs))
                        setCanceledOnTouchOutside(true)
                        setCancelable(true)
                        // Only the positive button clears logs; back and outside touch are both
                        // allowed here and leave the logs in place.
                        setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK)) { dialog, which ->
                            FileLog.cleanupLogs()
                        }
                        setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), EmptyDialogListener())
                        show()
                    }
                }

                // 进行方案测试
                schemeTestRow -> openSchemeTest()

                // 查看当前连接地址
                currentAddressRow -> {
                    AlertDialog2(parentActivity, 0).apply {
                        // Shows whatever address the connections manager reports, with a single OK
                        // button.
                        setMessage(getConnectionsManager().getCurrentAddress())
                        setCanceledOnTouchOutside(true)
                        setCancelable(true)
                        setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK), EmptyDialogListener())
                        show()
                    }
                }
            }
        }

        private fun bindRow(position: Int, holder: DebugViewHolder) {
            when (position) {
                // Each branch must use the same index as the matching branch in onItemClick, or
                // the title and the action would drift apart.
                customIpRow -> holder.setTitle3(LocaleController.formatString("CustomIp", R.string.CustomIp))
                recentLogRow -> holder.setTitle3(LocaleController.formatString("SendRecentLog", R.string.SendRecentLog))
                allLogsRow -> holder.setTitle3(LocaleController.formatString("SendAllLogs", R.string.SendAllLogs))
                crashLogsRow -> holder.setTitle3(LocaleController.formatString("SendCrashLogs", R.string.SendCrashLogs))
                clearLogsRow -> holder.setTitle3(LocaleController.formatString("ClearLogs", R.string.ClearLogs))
                currentAddressRow -> holder.setTitle3(LocaleController.formatString("CurrentConnectAddress", R.string.CurrentConnectAddress))
                abiRow -> holder.setTitle3(getAbiName())
                schemeTestRow -> holder.setTitle3(LocaleController.formatString("SchemeTest", R.string.SchemeTest))
                cdnRow -> {
                    holder.setTitle3("是否强制关闭CDN下载")
                    // Only this row writes valueView, showing one of two fixed strings depending
                    // on BuildInfo.SHOW_DEBUG_INFO.
                    holder.setValue(if (BuildInfo.SHOW_DEBUG_INFO) "是" else "否")
                }
            }
        }

        /**
         * BuildVars.ABI_CODE 1 gives ARMEABI-V7A, 2 gives ARM64-V8A, and every other value falls
         * back to ARMALL.
         */
        private fun getAbiName() = if (BuildVars.ABI_CODE == 1) "ABI ARMEABI-V7A" else if (BuildVars.ABI_CODE == 2) "ABI ARM64-V8A" else "ABI ARMALL"
    }

    /**
     * Looks up the title and value views once per inflated item_debug view, so binding only sets
     * text.
     */
    inner class DebugViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val titleView: TextView = itemView.findViewById(R.id.debugTitleView)
        private val valueView: TextView = itemView.findViewById(R.id.valueTextView)

        fun setOnClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(clickListener)
        }

        fun setTitle3(title: String) {
            titleView.text = title
        }

        fun setValue(value: String) {
            valueView.text = value
        }
    }


    private fun openSchemeTest() {
        presentFragment(SchemeTestFragment())
    }

    /**
     * Public and takes a fragment, whose parent activity is used for the share; it asks
     * AndroidUtilities.getRecentLogFiles for files from the external files directory with a count
     * of 5.
     */
    fun packAndSendLogs(fragment: BaseFragment) {
        val rootDir = ApplicationLoader.appContext.getExternalFilesDir(null)
        // A null result returns before the progress dialog appears.
        val files = AndroidUtilities.getRecentLogFiles(rootDir, 5)?: return
        progressDialog?.show()
        progressDialog?.setMessage(LocaleController.getString("sortLogFiles", R.string.sortLogFiles))
        progressDialog?.setCanceledOnTouchOutside(false)
        rootDir?:return
        FileCompressor().compressAsync("${rootDir.absolutePath}${File.separator}" + "logs.zip", files) { file ->
            AndroidUtilities.runOnUIThread {
                progressDialog?.apply {
                    dismiss()
                }
            }
            if (file == null) {
                AndroidUtilities.showToast(LocaleController.getString("NoLogs", R.string.NoLogs))
            } else {
                FileShareHelper.shareFile(fragment.parentActivity, file)
            }
        }
    }

    private fun sendLogFiles(files: ArrayList<File>) {
        try {
            if (files.size == 0) {
                Toast.makeText(parentActivity, LocaleController.getString("NoLogs", R.string.NoLogs), Toast.LENGTH_SHORT).show()
                return
            }
            val uris = ArrayList<Uri>()
            for (sourceFile in files) {
                val uri = FileProvider.getUriForFile(parentActivity, "org.welnovel.messenger.web.provider", sourceFile)
                uris.add(uri)
            }
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, "")
            intent.putExtra(Intent.EXTRA_SUBJECT, "last logs")
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            parentActivity!!.startActivityForResult(Intent.createChooser(intent, "Select email application."), 500)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}
