package unnamed

/** A locale's measurement system, in ICU's order: metric, US and UK. */
enum class MeasurementSystem {
    METRIC, US, UK
}
