/*
 * Shared Compose pieces for the app's screens: boxes for the loading, error and empty states,
 * shelf headings, chip rows, artwork, cards, tiles, buttons and song rows, plus a press-scale
 * modifier. Almost every picture goes through Artwork. Artwork clips to a shape, paints a
 * surfaceVariant backdrop and passes the URL and a pixel size to hiRes, and it shows a note icon
 * when the URL is null. ItemCard takes its texts from captionOf and sends taps to openItem with
 * the navigator read from LocalNavigator. SongRow by default plays a radio through
 * PlayerHub.playRadio on a tap and opens Menu.song for the more action. Colours and type come from
 * MaterialTheme, so every piece follows the current theme.
 */
package com.rentanex.music.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rentanex.music.R
import com.rentanex.music.data.Genre
import com.rentanex.music.data.Genres
import com.rentanex.music.net.AlbumItem
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.MusicItem
import com.rentanex.music.net.PlaylistItem
import com.rentanex.music.net.Song
import com.rentanex.music.net.hiRes
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.LocalNavigator
import com.rentanex.music.ui.icons.CometIcons
import com.rentanex.music.ui.screens.ScreenTitle

/** Full-width spinner block; at least 128dp tall unless [modifier] sets a height. */
@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so its padding and size rules wrap the full-width,
    // minimum-height box. The 32dp spinner with its 3dp stroke stays centred in whatever height
    // results.
    Box(modifier.fillMaxWidth().defaultMinSize(minHeight = 128.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(32.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp)
    }
}

/** The loading error message with a Retry button that calls [retry]. */
@Composable
fun ErrorBox(retry: () -> Unit) {
    // The 32dp padding sits inside the full width, so the message wraps within that width minus
    // 64dp and TextAlign.Center centres each line.
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.error_loading),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        // retry is handed straight to the button as its click handler. Every tap runs it once, for
        // example bumping a Load's attempt counter through Load.retry.
        FilledTonalButton(onClick = retry) { Text(stringResource(R.string.retry)) }
    }
}

/**
 * Centred, muted message padded 24dp on each side and 48dp above and below, so even one short line
 * gets a block of height.
 */
@Composable
fun EmptyBox(text: String) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp), contentAlignment = Alignment.Center) {
        Text(
            text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Delegates to ScreenTitle unchanged, so both names render the same title.
 */
@Composable
fun LargeHeader(text: String) = ScreenTitle(text)

/** Shelf heading; with [onClick] the whole row is clickable and ends in a chevron. */
@Composable
fun ShelfTitle(text: String, onClick: (() -> Unit)? = null) {
    // clickable is chained through then only when onClick is non-null, and it comes before
    // padding, so the touch target and ripple cover the padded area too.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = 20.dp, top = 18.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title only the space left after the chevron, so a long title
        // ellipsizes on one line instead of pushing the chevron out of the row.
        Text(
            text,
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The chevron is decorative, with no content description, and appears only on clickable
        // headings.
        if (onClick != null) {
            Icon(CometIcons.chevronRight, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Delegates to ShelfTitle without onClick, so a section header never reacts to taps and never
 * shows a chevron.
 */
@Composable
fun SectionHeader(title: String) = ShelfTitle(title)

/** A scrollable row of pills; the one at [selected] is filled. */
@Composable
fun ChipRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // horizontalScroll comes before padding, so the 16dp side padding scrolls with the chips
    // instead of staying fixed at the screen edges.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The highlight goes by position, not by label. Duplicate labels are told apart by index,
        // and a selected value outside 0 until labels.size fills no chip. Example: labels All and
        // Songs with selected 1 fill only Songs, and a tap on All calls onSelect(0).
        labels.forEachIndexed { i, label ->
            val on = i == selected
            // clip comes before background and clickable, so both the fill and the ripple follow
            // the 50 percent rounded corners that make each chip a pill. The padding comes last
            // and sets only the chip's inner spacing.
            Text(
                label,
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { onSelect(i) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = if (on) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** Round artist picture with the name below; [selected] adds a ring and a check mark. */
@Composable
fun ArtistCircle(artist: ArtistItem, onClick: () -> Unit, size: Dp = 72.dp, selected: Boolean = false) {
    // Read once outside the layout, so the same primary colour drives both the ring and the check
    // badge.
    val primary = MaterialTheme.colorScheme.primary
    // The column is 16dp wider than the picture, which gives the two-line name some room. With the
    // default 72dp picture it is 88dp wide, and the 12dp clip bounds the tap ripple.
    Column(
        Modifier
            .width(size + 16.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            // The border is chained after size, so the 3dp ring is drawn inside the picture's
            // bounds, over the image, without changing the layout.
            Artwork(
                artist.thumbnail,
                Modifier.size(size).then(if (selected) Modifier.border(3.dp, primary, CircleShape) else Modifier),
                CircleShape,
            )
            // The Box wraps only the picture, so BottomEnd is the picture's corner. The padding
            // comes after the background, so the 4dp inset leaves a 16dp check inside a 24dp
            // primary circle.
            if (selected) {
                Icon(
                    CometIcons.check, null,
                    Modifier.align(Alignment.BottomEnd).size(24.dp).background(primary, CircleShape).padding(4.dp),
                    MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The name takes the column's width, size plus 16dp, and wraps to at most two centred
        // lines.
        Text(
            artist.title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Cover image cropped to [shape], requested at [sizePx]; a note icon stands in when [url] is null. */
@Composable
fun Artwork(url: String?, modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(8.dp), sizePx: Int = 544) {
    // clip comes before background, so the surfaceVariant fill is cut to the shape. That fill
    // shows under the fallback icon and behind an image that is still loading or fails to load.
    Box(modifier.clip(shape).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
        if (url == null) {
            Icon(CometIcons.note, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // hiRes receives the URL together with sizePx. The image fills the clipped box, and
            // ContentScale.Crop scales it to cover the box and trims the overflow instead of
            // leaving bars.
            AsyncImage(hiRes(url, sizePx), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/** An item's title, subtitle (a song's artists) and thumbnail, as cards and rows show them. */
internal fun captionOf(item: MusicItem): Triple<String, String, String?> = when (item) {
    is Song -> Triple(item.title, item.artistText, item.thumbnail)
    is AlbumItem -> Triple(item.title, item.subtitle, item.thumbnail)
    is ArtistItem -> Triple(item.title, item.subtitle, item.thumbnail)
    is PlaylistItem -> Triple(item.title, item.subtitle, item.thumbnail)
}

/** Square card (round picture for artists) with title and subtitle; a tap opens the item. */
@Composable
fun ItemCard(item: MusicItem, modifier: Modifier = Modifier, width: Dp = 150.dp) {
    // The navigator is read during composition because openItem runs later, inside the click
    // lambda, where composition locals can't be read.
    val nav = LocalNavigator.current
    // Destructured in the Triple's order: title, subtitle, then the nullable thumbnail.
    val (title, subtitle, thumbnail) = captionOf(item)
    Column(
        modifier
            .width(width)
            .clip(RoundedCornerShape(12.dp))
            .clickable { openItem(item, nav) },
    ) {
        // The picture is a square as wide as the card, 150dp by default. Artists get a circle and
        // every other item a 12dp rounded square.
        Artwork(thumbnail, Modifier.size(width), if (item is ArtistItem) CircleShape else RoundedCornerShape(12.dp))
        // Medium weight with up to two title lines. MixCard uses SemiBold and one line.
        CardCaption(title, subtitle, FontWeight.Medium, 2)
    }
}

/** Gradient mix tile with an icon and a collage of up to four covers, title and subtitle below. */
@Composable
fun MixCard(
    title: String,
    subtitle: String,
    colors: List<Color>,
    icon: ImageVector,
    onClick: () -> Unit,
    images: List<String?> = emptyList(),
    modifier: Modifier = Modifier,
    width: Dp = 160.dp,
) {
    // Nulls and repeated URLs are removed before the first four are taken, so the collage never
    // shows a cover twice. Example: a, null, a, b, c, d, e gives a, b, c, d.
    val pics = images.filterNotNull().distinct().take(4)
    // The column is clipped to the same 20dp corners as the tile, so the tap ripple matches the
    // tile's shape.
    Column(modifier.width(width).clip(RoundedCornerShape(20.dp)).clickable(onClick = onClick)) {
        // Brush.linearGradient throws when it gets fewer than two colours, so colors needs at
        // least two entries. By default the gradient runs from the top-left corner to the
        // bottom-right.
        Box(Modifier.size(width).clip(RoundedCornerShape(20.dp)).background(Brush.linearGradient(colors))) {
            // The icon sits at the top start, inset 14dp. It is drawn before the covers, so a
            // cover that reaches it draws on top.
            Icon(icon, null, Modifier.padding(14.dp).size(30.dp), Color.White)
            // Each cover starts 26dp right of the one before but is 44dp wide, so neighbours
            // overlap by 18dp and later covers draw on top. Example: index 3 starts at x = 12 + 3
            // × 26 = 90dp and ends at 134dp, inside the default 160dp tile. Every cover is lifted
            // 12dp off the bottom edge and requested at 160px.
            pics.forEachIndexed { i, url ->
                Artwork(
                    url,
                    Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = (12 + i * 26).dp, y = (-12).dp)
                        .size(44.dp)
                        .border(2.dp, Color.White.copy(alpha = 0.7f), RoundedCornerShape(10.dp)),
                    RoundedCornerShape(10.dp),
                    160,
                )
            }
        }
        // SemiBold title on a single line.
        CardCaption(title, subtitle, FontWeight.SemiBold, 1)
    }
}

/** A card's title and muted subtitle, below its picture. */
@Composable
private fun CardCaption(title: String, subtitle: String, weight: FontWeight, titleLines: Int) {
    // The 8dp top padding separates the caption from the picture above, and the subtitle follows
    // right under the title with no gap.
    Text(
        title,
        Modifier.padding(top = 8.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = weight,
        maxLines = titleLines,
        overflow = TextOverflow.Ellipsis,
    )
    // The subtitle always stays on one line, whatever titleLines the caller asks for the title.
    Text(
        subtitle,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Gradient genre tile with its name; [selected] adds a ring and a check mark. */
@Composable
fun GenreTile(genre: Genre, onClick: () -> Unit, modifier: Modifier = Modifier, selected: Boolean = false) {
    // One shape value serves both the clip and the border, so the white ring follows the clipped
    // corners exactly.
    val shape = RoundedCornerShape(18.dp)
    // The order of modifiers matters here. The border is drawn inside the clip, clickable covers
    // the whole 76dp tile, and the padding comes last, so it only insets the name and the check
    // mark by 14dp.
    Box(
        modifier
            .fillMaxWidth()
            .height(76.dp)
            .clip(shape)
            .background(Brush.linearGradient(genre.colors))
            .then(if (selected) Modifier.border(3.dp, Color.White, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        // genre.name is a string resource id. It is resolved here, so the label follows the device
        // locale.
        Text(
            stringResource(genre.name),
            Modifier.align(Alignment.BottomStart),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // The check sits at the top end, opposite the name at the bottom start, so the two never
        // overlap.
        if (selected) Icon(CometIcons.check, null, Modifier.align(Alignment.TopEnd).size(20.dp), Color.White)
    }
}

/** Artist station card on a pastel picked from [id]: round picture, title and a radio mark. */
@Composable
fun StationCard(title: String, thumbnail: String?, id: String, onClick: () -> Unit) {
    // A fixed, almost black ink for both the icon and the title, independent of the theme. The
    // card's background comes from Genres.pastelFor, not from the colour scheme.
    val ink = Color.Black.copy(alpha = 0.85f)
    // The card has a fixed 140dp width. The padding comes after clickable, so the whole card,
    // including its 12dp margin, reacts to taps.
    Column(
        Modifier
            .width(140.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Genres.pastelFor(id))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 96dp round picture requested at the default 544px. The note icon appears when
        // thumbnail is null.
        Artwork(thumbnail, Modifier.size(96.dp), CircleShape)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(CometIcons.radio, null, Modifier.size(16.dp), ink)
            Spacer(Modifier.width(6.dp))
            // The row gives the title no weight, so it ellipsizes once it passes the 94dp left
            // after the two 12dp paddings, the 16dp icon and the 6dp gap.
            Text(
                title,
                color = ink,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Rounded pill button: filled when [primary], tonal otherwise. */
@Composable
fun PillButton(text: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier, primary: Boolean = true) {
    // The icon, the gap and the text are built once as a RowScope lambda, so both button styles
    // render the same content.
    val content: @Composable RowScope.() -> Unit = {
        Icon(icon, null, Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(text, fontWeight = FontWeight.SemiBold)
    }
    // Both branches add a 48dp height to the caller's modifier, so primary and tonal buttons
    // differ only in their colours.
    if (primary) Button(onClick, modifier.height(48.dp), content = content)
    else FilledTonalButton(onClick, modifier.height(48.dp), content = content)
}

/**
 * 64dp song row: track [number], cover or nothing, title and artists, and a more button that
 * calls [onMore]. A tap calls [onClick] and a long press [onMore], unless [overrideModifier]
 * brings its own click handling.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SongRow(
    song: Song,
    onClick: () -> Unit = { PlayerHub.playRadio(song) },
    modifier: Modifier = Modifier,
    number: Int? = null,
    showArt: Boolean = true,
    userPlaylistId: String? = null,
    overrideModifier: Modifier? = null,
    onMore: () -> Unit = { Menu.song(song, userPlaylistId) },
) {
    // When overrideModifier is given, it replaces combinedClickable entirely, so a tap or long
    // press on the row fires neither onClick nor onMore. The padding comes last, so the click area
    // spans the full 64dp row.
    Row(
        modifier
            .fillMaxWidth()
            .height(64.dp)
            .then(overrideModifier ?: Modifier.combinedClickable(onClick = onClick, onLongClick = onMore))
            .padding(start = 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // number wins over artwork: a numbered row never shows the cover, even when showArt is
        // true. The fixed 28dp number column keeps titles lined up across rows, and a row with
        // neither shows only text.
        if (number != null) {
            Text(
                number.toString(),
                Modifier.width(28.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.width(12.dp))
        } else if (showArt) {
            // A 48dp cover requested at 160px, followed by the same 12dp gap that follows the
            // number.
            Artwork(song.thumbnail, Modifier.size(48.dp), RoundedCornerShape(8.dp), 160)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the two texts all the space between the leading part and the more
        // button, so long titles and artists ellipsize on one line.
        Column(Modifier.weight(1f)) {
            Text(
                song.title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                song.artistText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The more button has its own handler, so onMore still runs from here even when
        // overrideModifier removes the row's long press.
        IconButton(onClick = onMore) {
            Icon(CometIcons.more, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Shrinks the element to [scale] while [source] is pressed, animating back on release. */
fun Modifier.pressScale(source: MutableInteractionSource, scale: Float): Modifier = composed {
    // composed gives each element its own remembered state, so every element that uses this
    // modifier tracks its own press and animation.
    val pressed by source.collectIsPressedAsState()
    // The value animates toward scale while pressed and back to 1f on release. For example, a
    // scale of 0.95f shrinks the element to 95 percent.
    val s by animateFloatAsState(if (pressed) scale else 1f, label = "pressScale")
    // graphicsLayer scales only the drawn output around the element's centre, so the layout size
    // and the neighbours don't move.
    graphicsLayer {
        scaleX = s
        scaleY = s
    }
}
