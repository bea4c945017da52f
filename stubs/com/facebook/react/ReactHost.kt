// Stand-in for React Native's ReactHost. With no JavaScript here, it lets a caller invoke a native
// module's function by name, as the JavaScript would.
package com.facebook.react

interface ReactHost {
  fun call(module: String, function: String, vararg args: Any?): Any?
}
