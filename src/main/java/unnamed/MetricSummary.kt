package unnamed

/** One metric of the hourly details: today's figure, its unit and the bars of the coming hours. */
class MetricSummary(@JvmField val todayValue: String?, @JvmField val unit: String, @JvmField val bars: List<HourlyEntry>)
