package unnamed

// Case 7 of LocationTaskContinuation: the location screen's header showing the saved fixed place.
// It needs LocationSearchActivity's binding, so it waits here for the location screen; the saved
// place is read by WidgetTask.loadSavedLocation (Singletons.DATA_STORE.loadSavedLocation below).
    // create:
            7 -> return LocationTaskContinuation(input as Context, target as LocationSearchActivity, completion, 7)
    // invokeSuspend:
            7 -> {
                // Shows the saved location in the search screen header
                var value = result
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val store = Singletons.DATA_STORE
                    val context = input as Context
                    started = true
                    value = store.loadSavedLocation(context, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // A null location leaves the header as it was.
                val location = value as SavedLocation?
                if (location != null) {
                    val subtitle = location.subtitle
                    // The title and subtitle text are set before the visibility check.
                    val activity = source as LocationSearchActivity
                    (activity.binding.locationItem.title as TextView).text = location.title
                    (activity.binding.locationItem.subtitle as TextView).text = subtitle
                    (activity.binding.locationItem.subtitle as TextView).visibility =
                        if (subtitle.length == 0) View.GONE else View.VISIBLE
                }
                return UnitValue.INSTANCE
            }
