package unnamed

/** How strong a warning is; severe and extreme warnings have their own widget icon. */
enum class WarningSeverity {
    MODERATE, SEVERE, EXTREME
}
