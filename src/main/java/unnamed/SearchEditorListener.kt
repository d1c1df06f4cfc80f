/*
 * Runs a place search when the keyboard's search key is pressed in the attached text view.
 */
package unnamed

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zalvavan.pimiwidget.ui.LocationSearchActivity

/** The keyboard's search key searches the typed name again. */
class SearchEditorListener(private val activity: LocationSearchActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false, so the text view handles them as it would without this
        // listener.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }
        activity.presenter.search(view.text.toString())
        return true
    }
}
