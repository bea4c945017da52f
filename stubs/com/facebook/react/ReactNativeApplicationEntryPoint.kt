// Stand-in for React Native's entry point; there are no native libraries to load on the JVM, so it
// records which application loaded React Native.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  var loadedBy: Context? = null

  fun loadReactNative(context: Context) {
    loadedBy = context
  }
}
