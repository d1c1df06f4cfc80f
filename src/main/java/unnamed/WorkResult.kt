package unnamed

/** The outcome of one worker run, stored as its status text. */
enum class WorkResult(@JvmField val status: String) {
    WORK_COMPLETE("Work complete"),
    NETWORK_UNAVAILABLE("Network unavailable"),
    DATA_FETCH_COMPLETE("Data fetch complete"),
    DATA_UPDATE_COMPLETE("Data update complete")
}
