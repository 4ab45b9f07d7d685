package com.rentanex.music.ui.common

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.rentanex.music.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Process-wide cache of loaded pages, so coming back to a screen shows what was already loaded. */
object MemCache {
    private val map = HashMap<String, Any?>()

    fun get(key: String): Any? = map[key]

    fun put(key: String, value: Any?) {
        map[key] = value
    }
}

/**
 * State of one load. [data] and [error] are state-backed, so readers recompose when they change;
 * [retry] runs the load again.
 */
class Load<T> internal constructor(initial: T?) {
    var data by mutableStateOf(initial)
        internal set
    var error by mutableStateOf<Throwable?>(null)
        internal set
    internal var attempt by mutableIntStateOf(0)

    fun retry() {
        attempt++
    }
}

/**
 * Runs [load] once per [key] (and again on [Load.retry]). A result is kept in [MemCache] under
 * [key], so screens sharing a key, or a screen shown again, reuse it without a new request.
 */
@Composable
@Suppress("UNCHECKED_CAST")
fun <T> rememberLoad(key: String, load: suspend () -> T): Load<T> {
    val state = remember(key) { Load(MemCache.get(key) as T?) }
    LaunchedEffect(key, state.attempt) {
        if (state.data != null) return@LaunchedEffect
        state.error = null
        runCatching { load() }
            .onSuccess { MemCache.put(key, it); state.data = it }
            .onFailure { state.error = it }
    }
    return state
}

/**
 * Returns a starter for stations: each call launches the given station on a scope tied to the
 * caller, and a station that finds nothing (false) or fails shows the station_empty toast.
 */
@Composable
fun rememberStationStarter(): (suspend () -> Boolean) -> Unit {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    return remember(scope, context) {
        { station ->
            // Stations end by touching the player, which lives on the main thread.
            scope.launch(Dispatchers.Main.immediate) {
                if (!runCatching { station() }.getOrDefault(false)) {
                    Toast.makeText(context, R.string.station_empty, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
