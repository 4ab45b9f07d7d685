/*
 * Holds the fixed item bodies for the New and Radio lazy lists as LazyItemScope lambdas, so a
 * caller can pass one as list item content without building it again. Headers and shelf titles
 * read their text through stringResource while they compose, so the text follows the current
 * locale. No value shares state with another, and they can be used in any order.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.ui.common.LargeHeader
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.common.ShelfTitle

/**
 * Every member is a val set once, when the object is first used, so each use gets the same lambda
 * instance.
 */
internal object ComposableSingletonsDiscoverScreens {

  // <editor-fold defaultstate="collapsed" desc="New and Radio items">
  val newHeader: @Composable LazyItemScope.() -> Unit = @Composable {
    LargeHeader(text = stringResource(R.string.tab_new))
  }

  val loadingBox: @Composable LazyItemScope.() -> Unit = @Composable {
    LoadingBox()
  }

  /**
   * This is a fixed 24.dp gap. radioBottomSpacer draws the same spacer as a separate value.
   */
  val newBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(24.dp))
  }

  val radioHeader: @Composable LazyItemScope.() -> Unit = @Composable {
    LargeHeader(text = stringResource(R.string.tab_radio))
  }

  val genreStationsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
    ShelfTitle(text = stringResource(R.string.stations_genres))
  }

  val radioBottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(24.dp))
  }
  // </editor-fold>
}
