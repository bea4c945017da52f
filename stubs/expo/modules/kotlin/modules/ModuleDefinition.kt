// Stand-in for Expo's module definition DSL: a module's name and its functions, called with the
// arguments the JavaScript passes. An async function on Queues.MAIN is posted to the main thread.
package expo.modules.kotlin.modules

import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.functions.Queues

class ModuleDefinitionData(val name: String, val functions: Map<String, FunctionComponent>)

class FunctionComponent(private val body: (Array<out Any?>) -> Any?) {
  private var queue = Queues.DEFAULT

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }

  fun call(args: Array<out Any?>): Any? {
    if (queue != Queues.MAIN) return body(args)
    Handler(Looper.getMainLooper()).post { body(args) }
    return null
  }
}

class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = HashMap<String, FunctionComponent>()

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) = add(name) { body() }

  @Suppress("UNCHECKED_CAST")
  fun <P0> Function(name: String, body: (P0) -> Any?) = add(name) { body(it[0] as P0) }

  fun AsyncFunction(name: String, body: () -> Any?) = add(name) { body() }

  private fun add(name: String, body: (Array<out Any?>) -> Any?) = FunctionComponent(body).also { functions[name] = it }

  fun build() = ModuleDefinitionData(name, functions)
}

fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).build()
