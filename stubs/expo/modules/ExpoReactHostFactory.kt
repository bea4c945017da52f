// Stand-in for Expo's ExpoReactHostFactory: a host that creates the app's modules from the generated
// ExpoModulesPackageList, each with the app's context, and calls their functions by name.
package expo.modules

import android.content.Context
import com.facebook.react.ReactHost
import expo.modules.kotlin.AppContext

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<Any>): ReactHost {
    val appContext = AppContext(context)
    val modules = ExpoModulesPackageList.getModulesList()
      .map { it.getDeclaredConstructor().newInstance().also { m -> m.appContext = appContext }.definition() }
      .associateBy { it.name }
    return object : ReactHost {
      override fun call(module: String, function: String, vararg args: Any?): Any? =
        modules.getValue(module).functions.getValue(function).call(args)
    }
  }
}
