/*
 * Calling this suspends on the owner's mainTabScope and returns its result.
 */
package unnamed

class SuspendDelegate(private val owner: SuspendingSource) {
    suspend operator fun invoke(): Any? {
        return owner.mainTabScope()
    }
}
