// Stand-in for Expo's ApplicationLifecycleDispatcher: records the application it was told of, and the
// last configuration change.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  var application: Application? = null
  var configuration: Configuration? = null

  fun onApplicationCreate(application: Application) {
    this.application = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}
