/*
 * Renders the about screen: an animated dark background with a scrollable list on top, holding a
 * header, one glass card per role, footer text and a disclaimer. One backdrop state is shared
 * between the two layers. The background registers itself as its source through glassSource, and
 * every RoleCard passes the same object to its GlassSurface. The role data is a fixed list that
 * sets both the order of the cards and the order of the member rows inside each card. Tapping a
 * member row copies that member's handle to the clipboard and shows a toast.
 */
package com.rentanex.music.ui.screens

import android.widget.Toast
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rentanex.music.R
import com.rentanex.music.ui.glass.GlassBackdrop
import com.rentanex.music.ui.glass.GlassSurface
import com.rentanex.music.ui.glass.glassSource
import com.rentanex.music.ui.glass.rememberGlassBackdrop
import kotlin.math.cos
import kotlin.math.sin

/**
 * Internal, so other code can use these member instances; each one carries a display name, a
 * handle that gets copied on tap, and an avatar drawable.
 */
internal val jxvk = Member("Alex", "@alex.sample", R.drawable.pfp_jxvk)
internal val marcon = Member("Sam.", "@samsample", R.drawable.pfp_marcon)

/**
 * List order is card order on screen. A member listed under several roles, as jxvk is here, gets a
 * row in each of those cards.
 */
private val roles = listOf(
    Role(R.string.role_owner, "★", Color(0xFFFFB020), listOf(jxvk)),
    Role(R.string.role_developers, "</>", Color(0xFF3D5AFE), listOf(jxvk, marcon)),
    Role(R.string.role_idea, "✦", Color(0xFF22C55E), listOf(marcon)),
)

@Composable
fun AboutScreen(contentPadding: PaddingValues) {
    // Remembered once for this screen; the same instance must reach both the background source and
    // every card.
    val backdrop = rememberGlassBackdrop()
    Box(Modifier.fillMaxSize()) {
        // Declared first in the Box, so it draws beneath the list.
        AboutBackground(Modifier.fillMaxSize().glassSource(backdrop))
        // The caller's padding is applied inside the scroll area, so items scroll through the
        // padded region instead of being clipped at its edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding,
        ) {
            // The header and disclaimer are preset composable lambdas passed directly as item
            // content.
            item(content = AboutSingletons.AboutScreenItems.aboutHeader)
            // Items have no keys, so the list tracks them by position.
            roles.forEach { role ->
                item { RoleCard(backdrop, role) }
            }
            item {
                Text(stringResource(R.string.about_footer), color = Color.White.copy(alpha = 0.55f), modifier = Modifier.padding(16.dp))
            }
            item(content = AboutSingletons.AboutScreenItems.aboutDisclaimer)
        }
    }
}

@Composable
private fun RoleCard(backdrop: GlassBackdrop, role: Role) {
    // Both are read during composition because the click lambda runs outside it and cannot read
    // CompositionLocals.
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current

    GlassSurface(
        backdrop = backdrop,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 7.dp),
        radius = 28.dp,
        content = {
            Column(Modifier.fillMaxWidth().padding(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier.size(30.dp).clip(RoundedCornerShape(9.dp)).background(role.color),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(role.badge, color = Color.White, fontWeight = FontWeight.Black, fontSize = 13.sp)
                    }
                    Spacer(Modifier.width(12.dp))
                    // Uppercasing happens after the resource lookup, so translated strings can be
                    // stored in normal case.
                    Text(stringResource(role.title).uppercase(), color = Color.White.copy(alpha = 0.65f), fontSize = 15.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp)
                }
                // The padding comes before clip and clickable, so the 12dp gap is not tappable.
                // The clip before clickable keeps the ripple inside the rounded corners.
                role.members.forEach { member ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .clickable {
                                // Copies the handle, not the display name.
                                clipboard.setText(AnnotatedString(member.discord))
                                Toast.makeText(context, R.string.copied_discord, Toast.LENGTH_SHORT).show()
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No content description, since the name text sits right beside the image.
                        Image(
                            painterResource(member.avatar),
                            contentDescription = null,
                            modifier = Modifier.size(52.dp).clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(14.dp))
                        // The weight takes all leftover width, which pushes the "Discord" label to
                        // the row's far end.
                        Column(Modifier.weight(1f)) {
                            Text(member.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                            Text(member.discord, color = Color.White.copy(alpha = 0.55f), style = MaterialTheme.typography.bodyLarge)
                        }
                        Text("Discord", color = Color(0xFF8C9EFF), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        },
    )
}

@Composable
private fun AboutBackground(modifier: Modifier) {
    val transition = rememberInfiniteTransition(label = "aboutBg")
    // t rises linearly from 0 to 6.2832 over 20 s, then restarts. Because sin and cos repeat every
    // full turn, the restart causes almost no jump. For example, at t = 0 the first blob's centre
    // is at (0.8w, 0.3h).
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 6.2832f,
        animationSpec = infiniteRepeatable(tween(20000, easing = LinearEasing)),
        label = "t",
    )
    Canvas(modifier) {
        // Soft radial glow centred at (x, y)
        fun blob(color: Color, x: Float, y: Float, radius: Float) {
            // The gradient shares the circle's centre and radius, so the glow fades to transparent
            // exactly at the circle's edge.
            drawCircle(Brush.radialGradient(listOf(color, Color.Transparent), Offset(x, y), radius), radius, Offset(x, y))
        }
        // Filled first, so the blobs blend over an opaque black base.
        drawRect(Color.Black)
        val w = size.width
        val h = size.height
        // Three blobs whose centres circle at different speeds and phases, so they drift apart
        // and overlap in turn.
        blob(Color(0xFF7C4DFF), w * (0.5f + 0.3f * cos(t)), h * (0.3f + 0.15f * sin(t)), 0.6f * w)
        // sin(2t) makes this blob bob vertically twice per cycle. At t = 0 its x is (0.5 + 0.3·cos
        // 2.1)w ≈ 0.35w and its y is 0.55h.
        blob(Color(0xFF2F6BFF), w * (0.5f + 0.3f * cos(t + 2.1f)), h * (0.55f + 0.15f * sin(2 * t)), 0.6f * w)
        // Here sin drives x and cos drives y. At t = 0 the centre is about (0.24w, 0.92h), and
        // with a radius of 0.6w the glow spills past the bottom edge.
        blob(Color(0xFFE0408A), w * (0.5f + 0.3f * sin(t + 4.2f)), h * (0.8f + 0.12f * cos(t)), 0.6f * w)
    }
}
