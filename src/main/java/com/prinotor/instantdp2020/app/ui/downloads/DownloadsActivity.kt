/*
 * Shows the files in the app's download folder as a three-column grid, newest first, and lets the
 * user open or delete them. onCreate builds the views and the adapter over the shared items list,
 * then requestPermissions either calls loadFiles at once or asks for storage permissions first.
 * loadFiles lists the folder off the main thread and swaps the result into items on the main
 * thread. A tap hands the file to another app through a FileProvider URI and a chooser, while a
 * long press asks for confirmation, deletes the file and reloads the list. The screen load, taps,
 * long presses, opens, open failures and deletes each log an analytics event named "tools".
 */
package com.prinotor.instantdp2020.app.ui.downloads

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsaro.velnodor.R
import app.common.AppLogger
import app.common.BaseActivity
import app.common.IntentUtils
import app.common.ToastUtil
import listener.ItemClickListener
import app.media.DownloadedMedia
import app.media.MediaAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class DownloadsActivity  : BaseActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: MediaAdapter
    /**
     * The same list object is handed to MediaAdapter in initViews, so its contents are what the
     * grid shows; loadFiles replaces them only on the main thread and then notifies the adapter.
     */
    val items = ArrayList<DownloadedMedia>()

    // Fills [items] from the download folder the first time it is accessed.
    private val filesLoader: Lazy<Unit> = lazy {
        val downloadsDirectory = IntentUtils.getDownloadPath(this@DownloadsActivity)
        val f = File(downloadsDirectory)
        try {
            val files = f.listFiles() ?: arrayOf()
            if (files.size > 1) {
                files.sortWith { f1, f2 -> compareValues(f2.lastModified(), f1.lastModified()) }
            }
            AppLogger.instance.log(files.toString())
            for (file in files) {
                if (!file.isDirectory) {
                    val item = DownloadedMedia(
                        file.name,
                        file.absolutePath,
                        file.extension
                    )
                    items.add(item)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)
        // initViews must run first, because setItemListeners and loadFiles (reached through
        // requestPermissions) both use the lateinit adapter that initViews assigns.
        initViews()
        setItemListeners()
        requestPermissions()

        val bundle = Bundle()
        bundle.putString("loaded", "downloads")
        firebaseAnalytics.logEvent("tools", bundle)
    }

    private fun initViews() {
        // The info text names a folder built as DCIM/ followed by the app name; the folder
        // actually listed comes from IntentUtils.getDownloadPath.
        findViewById<TextView>(R.id.textView2).text =
            getString(R.string.layout_downloads_info, "DCIM/" + getString(R.string.app_name))
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager =
            GridLayoutManager(this, 3)
        adapter = MediaAdapter(
            items,
            this
        )
        recyclerView.adapter = adapter
        // Turns on the up arrow, whose press arrives in onOptionsItemSelected as
        // android.R.id.home; the !! throws if the activity has no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setItemListeners() {
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val bundle = Bundle()
                bundle.putString("downloads_item", "click")
                firebaseAnalytics.logEvent("tools", bundle)

                // pos indexes items directly, so it must match the list the adapter is currently
                // showing.
                val targetFile = File(items[pos].path)

                val intent = Intent(Intent.ACTION_VIEW)
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for this app whose paths cover the file; otherwise
                // getUriForFile throws IllegalArgumentException outside any try.
                val photoURI = FileProvider.getUriForFile(this@DownloadsActivity, applicationContext.packageName + ".provider", targetFile)

                intent.setDataAndType(photoURI, "*/*")

                try {
                    val file_Name = targetFile.name
                    val file_Extension = file_Name.substring(file_Name.lastIndexOf("."))
                    println("Extension--->$file_Extension")
                    if (file_Extension == ".jpg") {
                        intent.setDataAndType(photoURI,"image/jpeg")
                    } else if (file_Extension == ".mp4") {
                        intent.setDataAndType(photoURI, "video/mp4")
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Assigning flags replaces all earlier flags, so after the last assignment the
                // intent carries only FLAG_ACTIVITY_CLEAR_TOP. Read access to the file comes from
                // grantUriPermissions below.
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Grants are issued on the plain intent before it is wrapped, so each app that can
                // handle it directly gets access to the URI.
                grantUriPermissions(this@DownloadsActivity, intent, photoURI)

                // Wrapping in a chooser makes the user pick an app each time; if nothing can be
                // launched, startActivity throws ActivityNotFoundException and a toast is shown
                // unless the activity is already finishing.
                val newIntent = Intent.createChooser(intent, getString(R.string.message_open_with))
                try {
                    val bundle = Bundle()
                    bundle.putString("downloads_item", "open")
                    firebaseAnalytics.logEvent("tools", bundle)
                    startActivity(newIntent)
                } catch (e: ActivityNotFoundException) {
                    val bundle = Bundle()
                    bundle.putString("downloads_item", "error")
                    firebaseAnalytics.logEvent("tools", bundle)
                    if (!isFinishing) ToastUtil.instance.showToast(
                        this@DownloadsActivity,
                        getString(R.string.toast_no_application_available)
                    )
                }

            }

            override fun onItemLongClick(view: View, pos: Int) {
                val bundle = Bundle()
                bundle.putString("downloads_item", "long_click")
                firebaseAnalytics.logEvent("tools", bundle)

                val builder = AlertDialog.Builder(
                    this@DownloadsActivity
                )
                builder.setTitle(R.string.dialog_title_delete)
                builder.setMessage(R.string.dialog_message_delete_file)
                // pos is the one captured at long-press time. The file is deleted by path and
                // loadFiles rebuilds the whole list from disk rather than removing one entry, so a
                // failed delete (false) simply reloads the same files.
                builder.setPositiveButton(R.string.dialog_action_yes) { dialog, _ ->
                    try {
                        val bundle = Bundle()
                        bundle.putString("downloads_item", "delete")
                        firebaseAnalytics.logEvent("tools", bundle)
                        val targetFile = File(items[pos].path)
                        val isDeleted = targetFile.delete()
                        println("deleted?-->$isDeleted")
                        loadFiles()
                        dialog.dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                builder.setNegativeButton(
                    R.string.dialog_action_cancel
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                val alertDialog = builder.create()
                if (!alertDialog.isShowing) {
                    alertDialog.show()
                }
            }
        })
    }

    fun loadFiles() {
        // The files are read on the IO thread; the adapter's list is replaced on the main thread,
        // where the adapter reads it.
        lifecycleScope.launch(Dispatchers.IO) {
            // Results are collected in a local list, so items is never touched from the IO thread.
            val found = ArrayList<DownloadedMedia>()
            val downloadsDirectory = IntentUtils.getDownloadPath(this@DownloadsActivity)
            val f = File(downloadsDirectory)
            try {
                // listFiles returns null when the folder is missing or unreadable; that becomes an
                // empty array and so an empty result.
                val files = f.listFiles() ?: arrayOf()
                if (files.size > 1) {
                    // Sorts newest first: f2 is compared before f1, so a file modified at 2000 ms
                    // comes before one modified at 1000 ms.
                    files.sortWith { f1, f2 -> compareValues(f2.lastModified(), f1.lastModified()) }
                }
                AppLogger.instance.log(files.toString())
                for (file in files) {
                    // Only plain files are kept; subfolders are skipped, not searched.
                    if (!file.isDirectory) {
                        val item = DownloadedMedia(
                            file.name,
                            file.absolutePath,
                            file.extension
                        )
                        found.add(item)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Launched from inside the IO coroutine on the same lifecycleScope, so both are
            // cancelled when the activity is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                items.clear()
                items.addAll(found)
                adapter.notifyDataSetChanged()
                // An empty result replaces the whole content view with the no-files layout, after
                // which the grid is no longer part of the screen.
                if (items.size == 0) {
                    setContentView(
                        R.layout.layout_no_files
                    )
                }
            }
        }
    }

    private fun requestPermissions() {
        // From Android 10 the download folder needs no storage permission, and these are never
        // granted from Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return loadFiles()
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                // Loading starts only when both permissions are granted; any denial shows a dialog
                // whose OK runs requestPermissions again and whose Cancel finishes the activity.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report!!.areAllPermissionsGranted()) {
                        loadFiles()
                    } else showPermissionDialog()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues the request directly instead of showing an explanation first.
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { error -> logDexterError(error) }
            .check()
    }

    /**
     * Errors reported by Dexter are only logged; no files are loaded and no dialog is shown on
     * this path.
     */
    private fun logDexterError(error: DexterError) {
        Log.e("Dexter", "There was an error: $error")
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_permission)
            .setMessage(R.string.dialog_message_permission_required)
            .setPositiveButton(
                R.string.dialog_action_ok
            ) { dialog, _ -> onRetryClicked(this, dialog) }
            .setNegativeButton(
                R.string.dialog_action_cancel
            ) { dialog, _ -> onCancelClicked(this, dialog) }
            .show()
    }

    private fun grantUriPermissions(context: Context, intent: Intent, uri: Uri?) {
        // Finds every activity that can handle the intent and declares the DEFAULT category, then
        // grants each one's package both read and write access to the URI.
        val resInfoList = context.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(
                packageName, uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    /**
     * Re-runs the whole request, so a further denial brings this dialog back.
     */
    private fun onRetryClicked(context: DownloadsActivity, dialog: DialogInterface) {
        dialog.cancel()
        context.requestPermissions()
    }

    /**
     * Without the permissions nothing can be listed, so the screen is closed.
     */
    private fun onCancelClicked(context: DownloadsActivity, dialog: DialogInterface) {
        dialog.cancel()
        context.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent()
                // Up navigation returns RESULT_CANCELED with an empty intent and closes the
                // screen; returning true marks the item as handled.
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
