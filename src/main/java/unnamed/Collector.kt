package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** What a flow hands its values to, as WeatherCollector names it. */
typealias Collector<T> = FlowCollector<T>
