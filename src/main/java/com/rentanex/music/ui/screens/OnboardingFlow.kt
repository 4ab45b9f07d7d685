/*
 * Runs first-start onboarding as three screens selected by an integer step: a language list, a
 * two-column genre grid, and a three-column grid of suggested artists. The step and the genre
 * selection are held with rememberSaveable; the selection starts from Prefs.genres and is written
 * back through Prefs.setGenres only when leaving the genre step. The artist step loads suggestions
 * for that selection and lists them, with an error box offering retry and a loading item while
 * nothing has arrived. Each screen is a weighted list above a full-width button that moves to the
 * next step, and the last button sets the onboarded flag before calling onDone.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.data.Genres
import com.rentanex.music.data.Library
import com.rentanex.music.data.LocaleHelper
import com.rentanex.music.data.Prefs
import com.rentanex.music.ui.common.ErrorBox
import com.rentanex.music.ui.common.rememberLoad

/**
 * First-start flow: language, then genres, then artists to follow. The step survives the
 * activity recreation that a language change causes; Done marks the app onboarded.
 */
@Composable
fun OnboardingFlow(onDone: () -> Unit) {
    // 0 is the language step and 1 the genre step; every other value falls to the artist step.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // Starting from the saved genres pre-selects earlier picks; edits stay local until the genre
    // step's button saves them.
    var selected by rememberSaveable { mutableStateOf(Prefs.genres.value) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding()) {
        when (step) {
            0 -> {
                val context = LocalContext.current
                val language by Prefs.language.collectAsStateWithLifecycle()
                val langs = LocaleHelper.languages
                LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 16.dp)) {
                    item { StepTitle(stringResource(R.string.choose_language)) }
                    items(langs.size, contentType = LanguageStepContentTypeAt(LanguageStepDefaultKey, langs)) {
                        val (tag, name) = langs[it]
                        // A null display name marks the entry that follows the system language and
                        // is labelled from a string resource; the radio is checked when its tag
                        // equals the saved language.
                        RadioRow(name ?: stringResource(R.string.follow_system), tag == language, LanguageStepApply(context, tag))
                    }
                }
                StepButton(stringResource(R.string.next_step)) { step = 1 }
            }
            1 -> {
                // Flips membership by building a new collection and reassigning it, which triggers
                // recomposition. For example, with {rock} selected, toggling "rock" gives {} and
                // toggling "jazz" gives {rock, jazz}.
                val onToggle = { id: String -> selected = if (id in selected) selected - id else selected + id }
                LazyVerticalGrid(
                    GridCells.Fixed(2), Modifier.weight(1f), contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // maxLineSpan makes the title fill the whole row of the two-column grid.
                    item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsOnboarding.genresTitle)
                    items(Genres.all.size) { GenresStepGridItem(Genres.all, onToggle, selected)(this, it) }
                }
                // Genres are saved before advancing, so the artist step's suggestions follow the
                // choice just made.
                StepButton(stringResource(R.string.next_step)) { Prefs.setGenres(selected); step = 2 }
            }
            else -> {
                // The load key embeds the joined genre ids, so each distinct selection has its own
                // key; genres rock and jazz in that order give "suggestedArtists:rock,jazz".
                val artists = rememberLoad("suggestedArtists:" + selected.joinToString(",")) { suggestedArtists(selected) }
                val followed by Library.followedArtists.collectAsStateWithLifecycle()
                // A set of ids gives each grid item a quick membership check for whether its
                // artist is already followed.
                val followedIds = followed.mapTo(HashSet()) { it.id }
                val list = artists.data
                LazyVerticalGrid(
                    GridCells.Fixed(3), Modifier.weight(1f), contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        StepTitle(stringResource(R.string.choose_artists), stringResource(R.string.choose_artists_desc))
                    }
                    // The error takes priority over everything else; otherwise a null list means
                    // still loading, and only a loaded list produces artist items, possibly none.
                    if (artists.error != null) item(span = { GridItemSpan(maxLineSpan) }) { ErrorBox(retry = { artists.retry() }) }
                    else if (list == null) item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsOnboarding.artistsLoading)
                    else items(list.size) { ArtistsStepGridItem(list, followedIds)(this, it) }
                }
                // The onboarded flag is written before onDone, so whatever onDone shows already
                // sees onboarding as finished.
                StepButton(stringResource(R.string.done)) { Prefs.setOnboarded(true); onDone() }
            }
        }
    }
}

/** A step's heading with an optional line of description below it. */
@Composable
internal fun StepTitle(title: String, description: String? = null, bottomPadding: Dp = 16.dp) {
    // A null description draws nothing below the title, and bottomPadding (16dp by default) spaces
    // it from the first item.
    Column(Modifier.fillMaxWidth().padding(start = 4.dp, top = 24.dp, end = 4.dp, bottom = bottomPadding)) {
        Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium)
        description?.let {
            Text(it, Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

@Composable
private fun StepButton(text: String, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a percentage, so the 52dp-tall button gets fully rounded,
    // pill-shaped ends.
    Button(onClick, Modifier.fillMaxWidth().padding(16.dp).height(52.dp), shape = RoundedCornerShape(50)) { Text(text) }
}
