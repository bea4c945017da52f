/*
 * Hosts the React Native "main" component in an activity whose delegate is wrapped for Expo
 * modules, with the Fabric flag taken from the new-architecture entry point.
 */
package com.taltelio.typemic

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme has to be set before super.onCreate creates any views, and null is passed up so no
    // saved instance state is restored.
    setTheme(R.style.AppTheme)
    super.onCreate(null)
  }

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(this, true,
          object : DefaultReactActivityDelegate(
              this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled) {})

  // Up to Android 11, send the task to the back instead of finishing
  // the activity when possible.
  override fun invokeDefaultOnBackPressed() {
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
      // moveTaskToBack returns false when the task could not be moved, and only then does the
      // default handling run.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
