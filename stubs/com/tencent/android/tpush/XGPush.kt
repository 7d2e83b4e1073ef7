// Stand-in for the Tencent push SDK (not served, its push service can't be had): the members the app
// calls. A push comes as an intent with the extras title, content and customContent.
package com.tencent.android.tpush

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class XGPushMessage(intent: Intent) {
    val title: String = intent.getStringExtra("title") ?: ""
    val content: String = intent.getStringExtra("content") ?: ""
    val customContent: String = intent.getStringExtra("customContent") ?: ""
}

class XGPushTextMessage(intent: Intent) : XGPushMessage(intent)
class XGPushClickedResult(intent: Intent) : XGPushMessage(intent)
class XGPushRegisterResult
class XGPushShowedResult

/** The push service hands each text message in by a broadcast of ACTION. */
abstract class XGPushBaseReceiver : BroadcastReceiver() {
    /**
     * Every broadcast goes to onTextMessage here. The real SDK receiver tells its events apart and
     * also calls the register, tag and notification callbacks.
     */
    override fun onReceive(context: Context, intent: Intent) = onTextMessage(context, XGPushTextMessage(intent))

    abstract fun onRegisterResult(context: Context, errorCode: Int, result: XGPushRegisterResult)
    abstract fun onUnregisterResult(context: Context, errorCode: Int)
    abstract fun onSetTagResult(context: Context, errorCode: Int, tagName: String)
    abstract fun onDeleteTagResult(context: Context, errorCode: Int, tagName: String)
    abstract fun onTextMessage(context: Context, message: XGPushTextMessage)
    abstract fun onNotifactionShowedResult(context: Context, notifiShowedRlt: XGPushShowedResult)
    abstract fun onNotifactionClickedResult(context: Context, notifiClickedRlt: XGPushClickedResult)

    companion object {
        const val ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE"
    }
}

object XGPushManager {
    /** The clicked push that launched the activity, or null when it was launched otherwise. */
    @JvmStatic
    fun onActivityStarted(activity: Activity): XGPushClickedResult? =
        if (activity.intent.hasExtra("content")) XGPushClickedResult(activity.intent) else null
}
