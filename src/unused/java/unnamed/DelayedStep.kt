/*
 * Suspends the caller for the given delay through CoroutineLauncher.delay.
 */
package unnamed

suspend fun delayedStep(delay: Long) {
    CoroutineLauncher.delay(delay)
}
