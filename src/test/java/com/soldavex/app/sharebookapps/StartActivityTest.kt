/*
 * Robolectric tests of StartActivity's launch flow: the permission prompts, unpacking the bundle
 * to external storage, fetching a hot-update patch, and handing over to MainActivity. A local
 * HotUpdateServer answers the app's unchanged URLs through the JVM's HTTP proxy properties. Each
 * test starts from an empty bundle folder. Permission dialogs are answered by replying to the
 * activity the shadow recorded as started.
 */
package com.soldavex.app.sharebookapps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.soldavex.app.sharebookapps.utils.Path
import hotupdate.HotUpdateServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bundle = File(Path.REACT_NATIVE_BUNDLE_PATH)

    @Before
    fun clean() {
        // After this the version asserted after a failed fetch comes from a fresh unpack, not from
        // a patch left behind by an earlier test.
        bundle.deleteRecursively()
    }

    /** Points the app's requests at a server on this machine. */
    private fun proxyTo(port: Int) {
        // These properties are JVM-wide and stay set for later tests, so HttpURLConnection sends
        // plain-http requests to this port until they change.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    private fun launch(extras: Intent.() -> Unit = {}): Activity {
        // The launcher intent looks like a normal app start. Extras such as content make
        // XGPushManager.onActivityStarted report a clicked push.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        // setup() drives the activity through create, start and resume, so its first permission
        // request is already pending when this returns.
        return Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
    }

    /** Answers the permission request the activity shows, as the user would. */
    private fun answer(activity: Activity, grant: Boolean) {
        // A permission request shows up as a started activity whose intent lists the requested
        // names. Taking it also removes it from the queue that awaitMainActivity reads later.
        val request = shadowOf(activity).nextStartedActivity
        val names = request.getStringArrayExtra(NAMES)!!
        // Granting in the shadow application makes later checkSelfPermission calls agree with the
        // answer.
        if (grant) shadowOf(app).grantPermissions(*names)
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one entry per requested name.
        val results = IntArray(names.size) { if (grant) 0 else -1 }
        // The activity's result dispatch turns this reply into onRequestPermissionsResult, as it
        // does with the real dialog's result extras.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    /**
     * Polls up to 200 times, 25 ms apart, so about 5 s in all. Background work posts back to the
     * main looper, which Robolectric runs only when idled, so each round idles the looper and then
     * checks for a started activity.
     */
    private fun awaitMainActivity(activity: Activity): Intent? {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(activity).nextStartedActivity
            if (started != null) return started
            Thread.sleep(25)
        }
        return null
    }

    @Test
    fun grantedPermissionsUnpackBundleAndPatchThenOpenMainActivity() {
        // The server folder holds V2 as `version` and a patch that replaces js/index.bundle and
        // version. The asserts check that the patch went over the unpacked bundle and that its zip
        // was deleted.
        val folder = Files.createTempDirectory("server").toFile()
        File(folder, "version").writeText(V2)
        ZipOutputStream(File(folder, "patch.zip").outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("version"))
            zip.write(V2.toByteArray())
            zip.putNextEntry(ZipEntry("js/index.bundle"))
            zip.write("patched".toByteArray())
        }
        val server = HotUpdateServer(folder)
        proxyTo(server.port)
        try {
            val activity = launch()
            // The activity asks for two permissions one after the other, so there are two answers.
            answer(activity, true)
            answer(activity, true)
            val started = awaitMainActivity(activity)!!
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            assertFalse(started.hasExtra("push"))
            assertTrue(activity.isFinishing)
            assertEquals("patched", File(bundle, "js/index.bundle").readText())
            assertEquals(V2, File(bundle, "version").readText())
            assertFalse(File(bundle, "patch.zip").exists())
        } finally {
            server.stop()
        }
    }

    @Test
    fun clickedPushOpensMainActivityWithItWhenServerUnreachable() {
        // Port 0 yields a free port that is closed again at once, so the proxy points at nothing
        // and every request fails to connect.
        proxyTo(ServerSocket(0).use { it.localPort })
        // Granting beforehand means no dialog appears and the flow runs straight through.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = launch {
            putExtra("title", "T")
            putExtra("content", "C")
            putExtra("customContent", "{}")
        }
        val started = awaitMainActivity(activity)!!
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The push extra carries title, content and customContent in that order.
        assertEquals(arrayListOf("T", "C", "{}"), started.getSerializableExtra("push"))
        // versionCode 1 comes from the locally unpacked bundle, left as it was because the update
        // check failed.
        assertEquals("{\"versionCode\":1}", File(bundle, "version").readText())
    }

    @Test
    fun refusedPermissionStaysOnSplash() {
        val activity = launch()
        // After a refusal, neither a second prompt nor MainActivity follows, so
        // nextStartedActivity stays null.
        answer(activity, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    companion object {
        /**
         * The platform's extra keys for permission requests and results. answer reads the names
         * and echoes them back.
         */
        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val V2 = "{\"versionCode\":2}"
    }
}
