package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.zalvavan.pimiwidget.ui.LocationSearchActivity

/** Each change of the search field starts a search for the new text. */
class SearchTextWatcher(private val activity: LocationSearchActivity) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(text: Editable) {
        activity.presenter.search(text.toString())
    }
}
