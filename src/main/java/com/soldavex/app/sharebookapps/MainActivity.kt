package com.soldavex.app.sharebookapps

import android.app.Activity

/** The React Native screen that StartActivity and push notifications open. */
class MainActivity : Activity()
