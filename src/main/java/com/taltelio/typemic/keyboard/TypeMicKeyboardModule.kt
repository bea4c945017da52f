/*
 * Exposes the "TypeMicKeyboard" functions to JavaScript. The token, usage and consent getters and
 * setters pass through to Store, and usage arrives as a JSON string parsed by Usage.fromWire with
 * the current time. Floating-mic status comes from the system's enabled-accessibility list and the
 * restricted-settings app op. The two settings openers launch system screens on the main queue.
 */
package com.taltelio.typemic.keyboard

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import org.json.JSONObject

/// JS bridge: App ↔ Keyboard shared state, plus Android settings actions.
class TypeMicKeyboardModule : Module() {
  /**
   * Resolved on every access, so any function throws IllegalArgumentException when the React
   * context is gone.
   */
  private val context: Context get() = requireNotNull(appContext.reactContext) { "no React context" }

  override fun definition() = ModuleDefinition {
    Name("TypeMicKeyboard")

    Function("getDeviceToken") { Store.token(context) }
    Function("setDeviceToken") { token: String? -> Store.setToken(context, token) }
    Function("getUsage") { Store.usage(context)?.toMap() }
    // Malformed JSON throws from JSONObject; if fromWire returns null, nothing is stored.
    Function("setUsage") { body: String -> Usage.fromWire(JSONObject(body), now())?.let { Store.setUsage(context, it) } }
    // Floating mic
    Function("isFloatingMicEnabled") { floatingMicEnabled() }
    Function("isRestricted") { restrictedSettings() }
    Function("hasFloatingConsent") { Store.floatingConsent(context) }
    Function("setFloatingConsent") { v: Boolean -> Store.setFloatingConsent(context, v) }
    AsyncFunction("openAccessibilitySettings") {
      val name = ComponentName(context, FloatingMicService::class.java)
      // ":settings:fragment_args_key" points the settings screen at the service's entry.
      val frag = name.flattenToString()
      val args = android.os.Bundle().apply { putString(":settings:fragment_args_key", frag) }
      // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context that is
      // not an Activity.
      context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(":settings:fragment_args_key", frag)
        .putExtra(":settings:show_fragment_args", args))
    }.runOnQueue(Queues.MAIN)
    AsyncFunction("openAppInfo") {
      context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", context.packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.runOnQueue(Queues.MAIN)
  }

  /** Restricted Settings (Android 13+): true when the op mode for this app is not allowed; false on any error. */
  private fun restrictedSettings(): Boolean {
    // Below API 33 the restriction does not exist, so this reports false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
    return try {
      val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
      // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as restricted.
      appOps.unsafeCheckOpNoThrow("android:access_restricted_settings", android.os.Process.myUid(), context.packageName) != AppOpsManager.MODE_ALLOWED
    } catch (_: Exception) { false }
  }

  /** Is the floating-mic a11y service enabled in system Settings? */
  private fun floatingMicEnabled(): Boolean {
    val me = ComponentName(context, FloatingMicService::class.java)
    // A null setting means no services are enabled.
    val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
    // Entries like "pkg/.Svc:other/x.Y" are unflattened, so short and full class forms both match,
    // and malformed entries give null and never match.
    return enabled.split(':').any { ComponentName.unflattenFromString(it) == me }
  }
}
