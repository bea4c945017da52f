/*
 * Keeps the device token, the last Usage and the floating-mic consent in the private
 * SharedPreferences file "typemic". Each getter reads the file afresh, and each setter writes with
 * apply. Usage is stored as its JSON and read back through Usage.fromStored, so no stored value
 * gives null.
 */
package com.taltelio.typemic.keyboard

import android.content.Context

/** App ↔ keyboard shared state, kept in the app's SharedPreferences. */
object Store {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("typemic", Context.MODE_PRIVATE)

    fun token(ctx: Context): String? = prefs(ctx).getString("token", null)

    /** A null token clears the stored one. */
    fun setToken(ctx: Context, token: String?) = prefs(ctx).edit().putString("token", token).apply()

    fun usage(ctx: Context): Usage? = prefs(ctx).getString("usage", null)?.let { Usage.fromStored(it) }

    fun setUsage(ctx: Context, usage: Usage) = prefs(ctx).edit().putString("usage", usage.toJson()).apply()

    fun floatingConsent(ctx: Context): Boolean = prefs(ctx).getBoolean("floating_consent", false)

    fun setFloatingConsent(ctx: Context, consent: Boolean) =
        prefs(ctx).edit().putBoolean("floating_consent", consent).apply()
}
