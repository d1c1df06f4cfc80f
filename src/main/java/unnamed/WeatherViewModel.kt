package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.SerializationException

/** The weather screen's view model: the forecast the worker stored, following each new store. */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    /** Null until the store is read, and while it holds no forecast or one it cannot decode. */
    val state: StateFlow<WeatherState?> = PreferenceStores.get(application).data.map { preferences ->
        preferences[StoredItem.WEATHER.key]?.let {
            try {
                StoreAccess.json.decodeFromString(WeatherState.serializer(), it)
            } catch (e: SerializationException) {
                null
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
