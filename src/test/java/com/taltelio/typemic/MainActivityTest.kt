/*
 * Robolectric checks of MainActivity. Startup must register MainApplication with the React Native
 * and Expo entry points, use the stable release level and AppTheme, and show a React root tagged
 * "main". The back button moves a root task to the back up to Android 11 and finishes the activity
 * after it. start passes an empty saved-state Bundle through setup, so each test gets a created,
 * restored and resumed activity.
 */
package com.taltelio.typemic

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()

    @Test
    fun appStartsAndShowsTheReactRootForMainWithAppTheme() {
        val activity = start()
        val app = activity.application as MainApplication
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        assertSame(app, ReactNativeApplicationEntryPoint.loadedBy)
        assertSame(app, ApplicationLifecycleDispatcher.application)
        assertEquals(R.style.AppTheme, ReflectionHelpers.callInstanceMethod<Int>(activity, "getThemeResId"))
        assertEquals("main", activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).tag)
    }

    @Test
    fun backPressUpToAndroid11MovesTheTaskToBackUnlessNotRoot() {
        // Pretends to run on Android 11, so onBackPressed takes the older path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        val root = start()
        root.onBackPressed()
        assertTrue(shadowOf(root).isTaskMovedToBack)
        assertFalse(root.isFinishing)

        // A second activity that is not its task's root finishes instead of moving the task back.
        val notRoot = start()
        shadowOf(notRoot).setIsTaskRoot(false)
        notRoot.onBackPressed()
        assertTrue(notRoot.isFinishing)
    }

    @Test
    fun backPressAfterAndroid11Finishes() {
        // At the SDK level the test runs with, back finishes even a root activity.
        val activity = start()
        activity.onBackPressed()
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        assertTrue(activity.isFinishing)
    }
}
