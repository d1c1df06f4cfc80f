package unnamed

/** One metric of the hourly details: today's figure (a), its unit (b) and the bars of the coming hours (c). */
class MetricSummary(@JvmField val a: String?, @JvmField val b: String, @JvmField val c: List<HourlyEntry>)
