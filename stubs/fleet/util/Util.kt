// Stand-in for the host editor's API: cancellation of long work.
package fleet.util

fun interface CancellationToken {
  /** Throws when the work is cancelled. */
  fun checkCancelled()

  object NonCancellable : CancellationToken {
    override fun checkCancelled() = Unit
  }
}
