// Stand-in for React Native's autolinked PackageList: the app links no React Native packages here.
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
  val packages: List<Any> = emptyList()
}
