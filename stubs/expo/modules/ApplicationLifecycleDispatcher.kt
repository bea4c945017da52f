// Stand-in for Expo's ApplicationLifecycleDispatcher: records the application it was told of; there
// are no Expo packages here to hand configuration changes on to.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  var application: Application? = null

  fun onApplicationCreate(application: Application) {
    this.application = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
