/*
 * Holds three prebuilt composable lambdas that draw the player's previous, next and remove icons,
 * each with a localized content description resolved when it composes. Each lambda is a val on a
 * singleton object, so every caller gets the same instance instead of a new lambda on each
 * recomposition.
 */
package com.rentanex.music.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.ui.icons.CometIcons

internal object ComposableSingletonsPlayerUi {
    /**
     * Previous and next share a 34 dp size and opaque white tint, so the two buttons match.
     */
    internal val previousIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = CometIcons.previous, contentDescription = androidx.compose.ui.res.stringResource(
                    R.string.previous
                ), modifier = Modifier.size(34.dp), tint = Color.White
            )
        }

    internal val nextIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = CometIcons.next, contentDescription = androidx.compose.ui.res.stringResource(
                    R.string.next
                ), modifier = Modifier.size(34.dp), tint = Color.White
            )
        }

    /**
     * Remove draws at 18 dp and 60% alpha white, so it renders smaller and dimmer than previous
     * and next.
     */
    internal val removeIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = CometIcons.close,
                contentDescription = androidx.compose.ui.res.stringResource(R.string.remove),
                modifier = Modifier.size(18.dp),
                tint = Color.White.copy(alpha = 0.6f)
            )
        }
}
