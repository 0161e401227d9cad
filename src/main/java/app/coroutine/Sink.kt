/*
 * Takes values either through a plain call or through a suspending call.
 */
package app.coroutine

interface Sink {
  fun accept(value: Any?): Unit

  suspend fun emit(value: Any?): Unit
}
