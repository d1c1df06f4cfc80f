package unnamed

// The parts of WeatherCollector that only DataStore's data flow (kinds 0 and 1) and the flow
// operator first() (kind 2) used; R8 had merged them into the class. DataStore and
// kotlinx.coroutines bring their own, and their internal types have other names.

import kotlinx.coroutines.flow.internal.AbortFlowException

class WeatherCollector(val kind: Byte) : Collector<Any?> {
    var owner: Any? = null

    suspend fun refreshIfNotLoading() {
        val self = owner as WeatherLoader
        // Emissions that arrive while the loader is in LoadingState start no second refresh.
        if (self.stateFlow.value !is LoadingState) {
            self.refresh(true)
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            0 -> {
                val downstream = owner as Collector<Any?>
                // A ResultFailure rethrows its exception into the collecting flow, and only
                // ResultSuccess data reaches the downstream collector. Any other value ends in an
                // Errors call and is never forwarded.
                when (value) {
                    is ResultFailure -> throw value.exception
                    is ResultSuccess -> downstream.emit(value.data)
                    else -> {
                        if (value is LoadingState || value is EmptyState || value is ErrorState) {
                            Errors.illegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        } else {
                            Errors.noWhenBranch<Unit>()
                        }
                    }
                }
            }
            1 -> refreshIfNotLoading()
            2 -> {
                val holder = owner as FlowCollectorHolder
                holder.value = value
                // The value goes into the holder before the throw, so it outlives the abort.
                // Collection stops right after the first value, with this collector given as the
                // abort's owner.
                throw AbortFlowException(this)
            }
        }
    }
}
