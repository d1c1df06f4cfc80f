/*
 * Pairs each hourly warning with its label resource and its severity, which decides whether the
 * widget shows a warning icon; the declaration order is also the order the rules are tested in.
 */
package unnamed

import com.zalvavan.pimiwidget.R

/**
 * Hourly weather warnings. PimiWidgetUtils.fetchProviderData tests their rules by ordinal, in
 * this order; NO_WARNING is last and never matches.
 */
enum class WarningLevel(@JvmField val labelRes: Int, @JvmField val severity: WarningSeverity) {
    SEVERE_THUNDERSTORM(R.string.warn_severe_thunderstorm, WarningSeverity.EXTREME),
    EXTREME_RAIN(R.string.warn_extreme_rain, WarningSeverity.EXTREME),
    EXTREME_WIND(R.string.warn_extreme_wind, WarningSeverity.EXTREME),
    THUNDERSTORM(R.string.warn_thunderstorm, WarningSeverity.SEVERE),
    HEAVY_RAIN(R.string.warn_heavy_rain, WarningSeverity.SEVERE),
    STRONG_WIND(R.string.warn_strong_wind, WarningSeverity.SEVERE),
    /**
     * Severity does not follow declaration order here: EXTREME_HEAT comes after the SEVERE rain
     * and wind levels, so moving a member changes when its rule is tested.
     */
    EXTREME_HEAT(R.string.warn_extreme_heat, WarningSeverity.EXTREME),
    HEAT(R.string.warn_heat, WarningSeverity.SEVERE),
    EXTREME_UV(R.string.warn_extreme_uv, WarningSeverity.SEVERE),
    HIGH_UV(R.string.warn_high_uv, WarningSeverity.MODERATE),
    NO_WARNING(R.string.warn_none, WarningSeverity.MODERATE)
}
