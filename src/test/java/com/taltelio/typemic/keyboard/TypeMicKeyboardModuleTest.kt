/*
 * Exercises the TypeMicKeyboard bridge functions through the application's reactHost. The tests
 * check what is stored in Store, what is read from Settings.Secure and app ops, and which settings
 * activities are started. Each test has its own Robolectric application, so token, consent and
 * usage start unset.
 */
package com.taltelio.typemic.keyboard

import android.app.AppOpsManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.facebook.react.ReactApplication
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The TypeMicKeyboard bridge, called by name through the app's host as the JavaScript calls it. */
@RunWith(RobolectricTestRunner::class)
class TypeMicKeyboardModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the module's result, so getters can be compared directly.
     */
    private fun js(function: String, vararg args: Any?) =
        (app as ReactApplication).reactHost.call("TypeMicKeyboard", function, *args)

    @Test
    fun keepsTokenAndConsent() {
        js("setDeviceToken", "device-1")
        assertEquals("device-1", js("getDeviceToken"))
        // A null token removes the stored one.
        js("setDeviceToken", null)
        assertNull(js("getDeviceToken"))
        // Consent is false until it is set.
        assertEquals(false, js("hasFloatingConsent"))
        js("setFloatingConsent", true)
        assertEquals(true, js("hasFloatingConsent"))
    }

    @Test
    fun setUsageStampsBackendJsonAndStoresNothingWithoutBothCounts() {
        // The backend JSON is stored with fetched_secs stamped from now(). unlock_at comes back as
        // the Double 1.9e9.
        js("setUsage", """{"week_words":120,"allowance":2000,"unmetered":false,"trial":true,"unlock_at":1900000000}""")
        val usage = js("getUsage") as Map<*, *>
        assertEquals(120, usage["week_words"])
        assertEquals(2000, usage["allowance"])
        assertEquals(1.9e9, usage["unlock_at"])
        assertEquals(now().toDouble(), usage["fetched_secs"] as Double, 5.0)
        // Malformed JSON propagates out of the call as JSONException.
        assertThrows(JSONException::class.java) { js("setUsage", "{week_words") }
        // JSON without allowance is not stored, so week_words stays at 120.
        js("setUsage", """{"week_words":5}""")
        assertEquals(120, (js("getUsage") as Map<*, *>)["week_words"])
    }

    @Test
    fun isFloatingMicEnabledReadsTheSystemSetting() {
        // An unset value and an empty value both read as not enabled.
        assertEquals(false, js("isFloatingMicEnabled"))
        val setting = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        Settings.Secure.putString(app.contentResolver, setting, "")
        assertEquals(false, js("isFloatingMicEnabled"))
        // The colon-separated list may hold other services. The component may be written in short
        // form with a leading dot or fully qualified, and both match.
        Settings.Secure.putString(app.contentResolver, setting, "other.app/.Reader:com.taltelio.typemic/.keyboard.FloatingMicService")
        assertEquals(true, js("isFloatingMicEnabled"))
        Settings.Secure.putString(app.contentResolver, setting, "com.taltelio.typemic/com.taltelio.typemic.keyboard.FloatingMicService")
        assertEquals(true, js("isFloatingMicEnabled"))
    }

    @Test
    fun isRestrictedFollowsTheRestrictedSettingsOp() {
        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // MODE_ALLOWED reads as not restricted, and MODE_ERRORED as restricted.
        val op = "android:access_restricted_settings"
        appOps.setMode(op, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        assertEquals(false, js("isRestricted"))
        appOps.setMode(op, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertEquals(true, js("isRestricted"))
    }

    @Test
    fun opensTheSettingsScreens() {
        js("openAccessibilitySettings")
        // Idled so that a start posted to the main thread has happened before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val accessibility = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.action)
        val service = "com.taltelio.typemic/com.taltelio.typemic.keyboard.FloatingMicService"
        assertEquals(service, accessibility.getStringExtra(":settings:fragment_args_key"))
        // The flattened service component must appear both as a top-level extra and inside the
        // show_fragment_args bundle.
        assertEquals(service, accessibility.getBundleExtra(":settings:show_fragment_args")!!.getString(":settings:fragment_args_key"))
        js("openAppInfo")
        shadowOf(Looper.getMainLooper()).idle()
        val appInfo = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.action)
        assertEquals("package:com.taltelio.typemic", appInfo.dataString)
        // The intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when a non-activity
        // context starts an activity.
        assertFalse(appInfo.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK == 0)
    }
}
