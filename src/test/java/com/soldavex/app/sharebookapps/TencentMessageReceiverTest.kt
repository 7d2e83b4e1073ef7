/*
 * Robolectric tests of the app's push receiver. A broadcast with the push action reaches it as a
 * text message and must post exactly one notification whose tap opens MainActivity. The
 * customContent JSON is checked to become the userToken, type and mid extras, with type taken from
 * the module key.
 */
package com.soldavex.app.sharebookapps

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.tencent.android.tpush.XGPushBaseReceiver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TencentMessageReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Delivers a text message the way the push service does, and returns the one notification posted. */
    private fun push(customContent: String): Pair<Notification, Intent> {
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION).putExtra("title", "T")
                .putExtra("content", "Hello").putExtra("customContent", customContent))
        // Robolectric delivers the broadcast on the main looper, so the looper must be idled
        // before the notification exists.
        shadowOf(Looper.getMainLooper()).idle()
        val manager = app.getSystemService(NotificationManager::class.java)
        // single() fails the test when no notification or more than one was posted.
        val notification = shadowOf(manager).allNotifications.single()
        // savedIntent is the intent the PendingIntent was built from.
        return notification to shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun textMessageBecomesNotificationOpeningMainActivity() {
        val (notification, intent) = push("{\"userToken\":\"tok\",\"module\":\"book\",\"mid\":\"7\"}")
        // The title is fixed to ShareBook, and the pushed title T is not shown.
        assertEquals("ShareBook", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Hello", notification.tickerText.toString())
        assertEquals(R.mipmap.lm_icon, notification.smallIcon.resId)
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags and Notification.FLAG_AUTO_CANCEL)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The JSON's module key arrives as the type extra.
        assertEquals(listOf("tok", "book", "7"), listOf("userToken", "type", "mid").map { intent.getStringExtra(it) })
    }

    @Test
    fun missingKeySkipsTheExtrasAfterIt() {
        // Here module is missing, and mid is dropped too although the JSON has it. So the extras
        // are set in order and stop at the first absent key.
        val (_, intent) = push("{\"userToken\":\"tok\",\"mid\":\"7\"}")
        assertEquals("tok", intent.getStringExtra("userToken"))
        assertFalse(intent.hasExtra("type"))
        assertFalse(intent.hasExtra("mid"))
    }
}
