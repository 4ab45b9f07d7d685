/*
 * Holds the Home screen's fixed pieces: a settings icon and the LazyItemScope item bodies for its
 * header, the two artist shelves, the loading and empty states and the bottom gap. Each is a val
 * created once with the object, so the same lambda can be passed as item or icon content on every
 * recomposition. Visible text and the icon's content description come from string resources while
 * they compose.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.ui.common.EmptyBox
import com.rentanex.music.ui.common.LargeHeader
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.common.ShelfTitle
import com.rentanex.music.ui.icons.CometIcons

internal object ComposableSingletonsHomeScreen {

  // <editor-fold defaultstate="collapsed" desc="home items">
  val settingsIcon: @Composable () -> Unit = @Composable {
    // The tint is read from the active MaterialTheme's onBackground, so the icon's color follows
    // the theme. The string resource gives accessibility services a spoken label.
    Icon(imageVector = CometIcons.settings, contentDescription = stringResource(R.string.settings), tint =
        MaterialTheme.colorScheme.onBackground)
  }

  val homeHeader: @Composable LazyItemScope.() -> Unit = @Composable {
    LargeHeader(text = stringResource(R.string.tab_home))
  }

  val loadingBox: @Composable LazyItemScope.() -> Unit = @Composable {
    // discoverLoadingBox draws the same LoadingBox, but it is kept as its own value.
    LoadingBox()
  }

  val noFollowedArtists: @Composable LazyItemScope.() -> Unit = @Composable {
    EmptyBox(text = stringResource(R.string.no_followed))
  }

  val followedArtistsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
    ShelfTitle(text = stringResource(R.string.followed_artists))
  }

  val discoverArtistsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
    ShelfTitle(text = stringResource(R.string.discover_artists))
  }

  val discoverLoadingBox: @Composable LazyItemScope.() -> Unit = @Composable {
    LoadingBox()
  }

  /**
   * Gives the same 24.dp gap as the Discover screens' bottom spacers, but it is defined on its own
   * here.
   */
  val bottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(24.dp))
  }
  // </editor-fold>
}
