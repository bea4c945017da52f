// Stand-in for React Native's ReactActivityDelegate: reaches the app's ReactHost through
// ReactApplication and shows an empty React root, tagged with the main component's name.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    // The first access builds the app's host, and with it its native modules.
    (activity.application as ReactApplication).reactHost
    activity.setContentView(FrameLayout(activity).apply { tag = mainComponentName })
  }

  /** True when the JavaScript takes the back press; the stand-in has no JavaScript to take it. */
  open fun onBackPressed(): Boolean = false
}
