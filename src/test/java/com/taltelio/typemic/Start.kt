/*
 * Prints a report of the app's start instead of asserting anything. It reports whether the
 * activity resumed, its theme's entry name and its React root's tag. It then binds the floating
 * mic service and reports whether a WaveView reached the window manager. It fails only if a step
 * throws.
 */
package com.taltelio.typemic

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import com.taltelio.typemic.keyboard.FloatingMicService
import com.taltelio.typemic.keyboard.WaveView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/**
 * The app's start with Robolectric as its Android host (`mvn -q test -Dtest=Start`): Android creates
 * MainApplication and MainActivity from the manifest and binds the floating mic service.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The theme id comes from getThemeResId by reflection and is printed as its resource entry
        // name.
        val theme = activity.resources.getResourceEntryName(ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"))
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val resumed = ReflectionHelpers.callInstanceMethod<Boolean>(activity, "isResumed")
        println("${activity.application.javaClass.simpleName} created; ${activity.javaClass.simpleName} resumed: $resumed, " +
            "theme $theme, React root for \"${root.tag}\"")
        val service = Robolectric.buildService(FloatingMicService::class.java).create().bind().get()
        // Invoked by reflection as Android does for an enabled accessibility service; this is what
        // adds the overlay.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        // The shadow window manager lists the views added to it, which shows whether the overlay
        // is there.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        println("FloatingMicService bound; mic button on screen: ${windows.views.any { it is WaveView }}")
    }
}
