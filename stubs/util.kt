// Stand-in for the host IDE's utilities: cancellation tokens, UIDs, logging to stderr, the shared Json.
package fleet.util

import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.serialization.Serializable

class CancellationToken(private val job: Job) {
  fun checkCancelled() {
    if (job.isCancelled) throw CancellationException("Cancelled")
  }
}

fun Job.cancellationToken(): CancellationToken = CancellationToken(this)

@Serializable
data class UID(val id: String) {
  companion object {
    fun random(): UID = UID(Random.nextLong().toULong().toString(36))
  }
}
