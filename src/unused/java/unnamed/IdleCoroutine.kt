package unnamed

/**
 * Implementing a suspend function type lets this be passed as a suspend lambda.
 */
class IdleCoroutine : suspend () -> Unit {
    // Always fails as soon as it is invoked.
    override suspend fun invoke() {
        throw NullPointerException()
    }
}
