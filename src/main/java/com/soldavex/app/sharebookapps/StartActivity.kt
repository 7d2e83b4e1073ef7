/*
 * Works as a splash screen that prepares the React Native script bundle and then opens
 * MainActivity. Once storage and camera permissions are both granted, it creates the bundle
 * directory. On the first run it unpacks the archive shipped in assets. On every run it compares
 * the server's version code with the local one and may download a newer patch.zip. This work runs
 * on a background thread behind a progress dialog, and the UI thread ends it by passing any
 * clicked push notification on.
 */
package com.soldavex.app.sharebookapps

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.soldavex.app.sharebookapps.utils.CompressUtil
import com.soldavex.app.sharebookapps.utils.NetworkUtil
import com.soldavex.app.sharebookapps.utils.Path
import com.soldavex.app.sharebookapps.utils.ext.requestPermission
import com.tencent.android.tpush.XGPushManager
import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class StartActivity: Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        setImmersion()
        // The camera request sits inside the storage callback, so directory setup and bundle
        // loading start only after both grants, one after the other.
        requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, action = {
            requestPermission(this, Manifest.permission.CAMERA, action = {
                initDirs()
                startReactNative()
            })
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    private fun setImmersion() {
        //--- Android 5.0+ status bar ---
        if (Build.VERSION.SDK_INT >= 21) {
            //本地状态条颜色
            val decorView = window.decorView
            // On API 23 and up this color is replaced by 0 below, which gives a transparent bar
            // with dark icons; on API 21 and 22 the configured color stays.
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
            var option: Int
            if (Build.VERSION.SDK_INT >= 23) {
                // light status bar icons, layout behind the status bar
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                //状态条颜色(包括背景)
                window.statusBarColor = 0
            } else {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            decorView.systemUiVisibility = option
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // drop the top system window inset so content draws under the status bar
            val decorView = window.decorView
            // The view first applies its default insets, and then a copy is returned with the top
            // inset set to zero. No top padding is reserved, so the layout draws under the status
            // bar while the left, right and bottom insets are kept.
            decorView.setOnApplyWindowInsetsListener { v, insets ->
                if (Build.VERSION.SDK_INT >= 21) {
                    val defaultInsets = v.onApplyWindowInsets(insets)
                    defaultInsets.replaceSystemWindowInsets(defaultInsets.systemWindowInsetLeft, 0, defaultInsets
                            .systemWindowInsetRight, defaultInsets.systemWindowInsetBottom)
                } else {
                    null
                }
            }
        }
    }

    fun initDirs(): Boolean {
        val mkDir = File(Path.REACT_NATIVE_BUNDLE_PATH)
        return mkDir.exists() || mkDir.mkdirs()
    }

    fun startReactNative() {
        val dialog = ProgressDialog.show(this, "", "")
        doAsync {
            val versionFile = File(Path.REACT_NATIVE_BUNDLE_PATH + "version")
            val pkg = File(Path.REACT_NATIVE_BUNDLE_PATH
                    + "patch.zip")
            // The version file only comes from unpacking a bundle, so its absence marks a first
            // run. The bundled archive is copied to the same patch.zip path that downloads use.
            if (!versionFile.exists()) {
                assets.open("bundle.zip").use { ins ->
                    pkg.createNewFile()
                    FileOutputStream(pkg).use { fs ->
                        ins.copyTo(fs)
                        fs.flush()
                    }
                }
                if (pkg.exists()) {
                    CompressUtil.decompressZipFile(pkg.absolutePath,
                            Path.REACT_NATIVE_BUNDLE_PATH, true)
                    pkg.delete()
                }
            }
            try {
                //get version info from server
                val json = NetworkUtil.httpRequest("http://cloud.hotupdate.example/RNHotUpdateServer/ShareBookApp/android/version")
                val serverVersion = JSON.parseObject(json, MainApplication.RNVersion::class.java)
                // If the version file is missing or either parse fails, this throws and control
                // goes to the catch below.
                val localVersion = JSON.parseObject(versionFile.readText(), MainApplication.RNVersion::class.java)
                if (serverVersion != null && localVersion != null) {
                    // Any leftover archive is removed, so only a new download can reach the unpack
                    // step. For example, server 5 and local 3 leads to a download, while server 0
                    // or 3 leads to none.
                    if (pkg.exists()) pkg.delete()
                    if (serverVersion.versionCode > 0 && serverVersion.versionCode > localVersion.versionCode) {
                        try {
                            // Download failures are swallowed, so startup goes on with the local
                            // bundle.
                            NetworkUtil.downloadFile("http://cloud.hotupdate.example/RNHotUpdateServer/ShareBookApp/android/patch.zip"
                                    , pkg, 3000)
                        } catch (e: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
                uiThread {
                    finish()
                }
            }
            // The archive is unpacked into the bundle directory and then deleted, so the next
            // start does not apply it again.
            if (pkg.exists()) {
                CompressUtil.decompressZipFile(pkg.absolutePath,
                        Path.REACT_NATIVE_BUNDLE_PATH, true)
                pkg.delete()
            }
            uiThread {
                dialog.dismiss()
                // Title, content and custom content of the notification that opened this activity
                // are passed on in that order.
                val clickedNotification = XGPushManager.onActivityStarted(this@StartActivity)
                if (clickedNotification != null) {
                    val params = ArrayList(Arrays.asList(clickedNotification.title, clickedNotification.content, clickedNotification.customContent))
                    goReactActivity(params)
                } else {
                    goReactActivity(null)
                }
                finish()
            }
        }
    }

    /**
     * A non-null list goes to MainActivity under the extra key "push"; otherwise MainActivity
     * starts without extras.
     */
    fun goReactActivity(pushInfo: ArrayList<String>?) {
        if (pushInfo != null)
            startActivity<MainActivity>("push" to pushInfo)
        else
            startActivity<MainActivity>()
    }
}
