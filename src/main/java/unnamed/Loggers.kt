package unnamed

/** The loggers the fetch code writes to. */
object Loggers {
    @JvmField val main = AppState.logger
}
