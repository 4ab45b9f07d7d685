package com.rentanex.music.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.MusicItem
import java.util.concurrent.CancellationException

/**
 * Resultados de búsqueda paginados (`InnerTube.search` + `continuation`) de cara a la grilla.
 */
internal class SearchResults(val query: String, val filter: String) {
    val items = mutableStateListOf<MusicItem>()
    var token by mutableStateOf<String?>(null)
    var loading by mutableStateOf(false)
    var failed by mutableStateOf(false)
    var loadedOnce by mutableStateOf(false)
    var attempt by mutableIntStateOf(0)

    /** 1ª página. Reemplaza `items` y guarda el token de continuación. */
    suspend fun loadFirst() {
        loading = true; failed = false
        try {
            val page = InnerTube.search(query, filter)
            // Items are cleared only after the request succeeds, so a failed reload keeps the
            // previous results visible.
            items.clear(); items.addAll(page.items)
            token = page.continuation
            loadedOnce = true
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine actually stops; otherwise the Throwable
            // branch would swallow it and mark the search as failed.
            throw e
        } catch (_: Throwable) {
            failed = true
        } finally { loading = false }
    }

    /** Siguiente página (al llegar al final). Evita items repetidos por id. */
    suspend fun loadMore() {
        val ct = token ?: return
        // Skips overlapping calls while a load is in flight.
        if (loading) return
        loading = true
        try {
            val next = InnerTube.searchMore(query, filter, ct)
            val known = items.mapTo(HashSet()) { it.id }
            val newOnes = next.items.filter { it.id !in known }
            items += newOnes
            // Se deja de paginar si el token no cambia o la página viene vacía.
            val continuation = next.continuation
            // Checks the raw page, not newOnes: a page made entirely of duplicates but with a
            // fresh token keeps paging.
            token = if (continuation == ct || next.items.isEmpty()) null else continuation
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            // Ante un error se deja de paginar.
            token = null
        } finally { loading = false }
    }
}
