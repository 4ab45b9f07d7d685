/*
 * Draws frosted, refracting glass panels over other Compose content. A source composable is
 * recorded into a shared graphics layer on every draw, and its position in the root is stored.
 * Each glass panel measures its own root position and size. It replays that recording shifted by
 * the gap between the two positions, clipped to a rounded shape. A RenderEffect blurs the replay
 * and, from API 33, bends it with an AGSL lens. Tint, gradients, a rim stroke and an optional
 * iridescent ring are then drawn over it, and the panel's own content goes on top. A panel shows
 * only what the source most recently recorded.
 */
package com.rentanex.music.ui.glass

import android.graphics.RenderEffect as AndroidRenderEffect
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.rentanex.music.data.GlassSettings
import kotlin.math.min

/**
 * AGSL lens shader: rounded-rect SDF, circular-bevel normals, and a
 * per-colour-channel refraction displacement of the backdrop.
 */
private const val LENS_SHADER = """
uniform shader content;
uniform float2 size;
uniform float radius;
uniform float bezel;
uniform float strength;
uniform float dispersion;
uniform float vibrancy;
uniform float zoom;

float sdRoundRect(float2 p, float2 b, float r) {
    float2 q = abs(p) - b + float2(r, r);
    return length(max(q, float2(0.0, 0.0))) + min(max(q.x, q.y), 0.0) - r;
}

float2 inside(float2 v) {
    return clamp(v, float2(0.5, 0.5), size - float2(0.5, 0.5));
}

half4 main(float2 coord) {
    float2 hs = size * 0.5;
    float2 p = coord - hs;
    float r = min(radius, min(hs.x, hs.y));
    float d = sdRoundRect(p, hs, r);
    float depth = -d;
    float dx = sdRoundRect(p + float2(1.0, 0.0), hs, r) - sdRoundRect(p - float2(1.0, 0.0), hs, r);
    float dy = sdRoundRect(p + float2(0.0, 1.0), hs, r) - sdRoundRect(p - float2(0.0, 1.0), hs, r);
    float2 n = float2(dx, dy);
    float nl = length(n);
    n = nl > 0.0001 ? n / nl : float2(0.0, 0.0);
    float t = clamp(1.0 - depth / bezel, 0.0, 1.0);
    // circular-bevel profile: flat in the middle, bending harder as the glass curves away at the rim
    float bend = (1.0 - sqrt(max(1.0 - t * t, 0.0))) * strength;
    float2 base = hs + (coord - hs) / zoom - n * bend;
    float2 spread = n * bend * dispersion;
    float4 g = float4(content.eval(inside(base)));
    float rr = float(content.eval(inside(base - spread)).r);
    float bb = float(content.eval(inside(base + spread)).b);
    float3 col = float3(rr, g.g, bb);
    float l = dot(col, float3(0.2126, 0.7152, 0.0722));
    col = mix(float3(l, l, l), col, vibrancy);
    col = clamp(col, 0.0, 1.0);
    return half4(half3(col), half(g.a));
}
"""

/**
 * Default settings for every GlassSurface that is not passed settings explicitly.
 */
val LocalGlassSettings = compositionLocalOf { GlassSettings() }
/**
 * Chooses between the dark and light fill and highlight alphas in GlassSurface.
 */
val LocalGlassDark = compositionLocalOf { true }

/**
 * A recording of the content behind the glass, and where that content sits in the root, so each
 * surface can replay the part behind itself.
 */
class GlassBackdrop(val layer: GraphicsLayer) {
    /**
     * Held in snapshot state, so panels that read it while drawing are redrawn when the source
     * moves.
     */
    var origin by mutableStateOf(Offset.Zero)
}

// One lens shader per surface, compiled on first use; null below API 33 or when it fails to compile.
private class LensHolder {
    /**
     * Compiled once per holder on first access. A shader compile failure is caught and becomes
     * null, so callers fall back to blur only.
     */
    val shader: RuntimeShader? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) runCatching { RuntimeShader(LENS_SHADER) }.getOrNull() else null
    }
}

/**
 * Keyed on the layer, so the same GlassBackdrop object survives recomposition as long as the layer
 * does.
 */
@Composable
fun rememberGlassBackdrop(): GlassBackdrop {
    val layer = rememberGraphicsLayer()
    return remember(layer) { GlassBackdrop(layer) }
}

/**
 * Mark a composable as the glass backdrop source — record it into [backdrop]'s
 * layer.
 */
fun Modifier.glassSource(
    backdrop: GlassBackdrop,
): Modifier {
    // Position and recording are both refreshed from the source's own passes, so panels always
    // replay its latest frame.
    return this
        .onGloballyPositioned {
            backdrop.origin = it.positionInRoot()
        }
        .drawWithContent {
            // Each draw pass replaces the previous recording with the current content.
            backdrop.layer.record {
                this@drawWithContent.drawContent()
            }
            // Recording alone puts nothing on screen, so the layer is drawn here to keep the
            // source visible.
            drawLayer(backdrop.layer)
        }
}

/**
 * Picks the effect for a panel. Example: on API 32 with refraction 0.5 the result is blur only. On
 * API 33 with refraction 0 and zoom 1 it is also blur only. If blurPx is 0.3 and no lens applies,
 * the result is null.
 */
private fun glassEffect(
    holder: LensHolder,
    size: IntSize,
    radiusPx: Float,
    blurPx: Float,
    settings: GlassSettings,
    zoom: Float,
    chroma: Float,
): RenderEffect? {
    // RenderEffect needs API 31, and a zero size means the panel has not been laid out yet.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || size.width <= 0 || size.height <= 0) return null
    // A blur radius under half a pixel would make no visible difference, so it is skipped.
    val blur = if (blurPx >= 0.5f)
        AndroidRenderEffect.createBlurEffect(blurPx, blurPx, Shader.TileMode.CLAMP) else null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (settings.refraction > 0.01f || zoom != 1f)) {
        val lens = lensEffect(holder, size, radiusPx, settings, blur, zoom, chroma)
        // If the lens cannot be built, the code falls through and returns the blur alone.
        if (lens != null) return lens
    }
    return blur?.asComposeRenderEffect()
}

/**
 * Writes this panel's uniforms into its own shader and wraps the shader as a RenderEffect over the
 * layer's pixels.
 */
private fun lensEffect(
    holder: LensHolder,
    size: IntSize,
    radiusPx: Float,
    settings: GlassSettings,
    blur: AndroidRenderEffect?,
    zoom: Float,
    chroma: Float,
): RenderEffect? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return null
    val shader = holder.shader ?: return null
    return try {
        // Width of the curved rim band. Example: a 200x100 panel with a 24 px radius gives
        // 0.3*100=30, under the cap 24*1.3+8=39.2, so bezel is 30. The floor is 6 px.
        val bezel = (min(size.width, size.height) * 0.30f)
            .coerceAtMost(radiusPx * 1.3f + 8f)
            .coerceAtLeast(6f)
        shader.setFloatUniform("size", size.width.toFloat(), size.height.toFloat())
        shader.setFloatUniform("radius", radiusPx)
        shader.setFloatUniform("bezel", bezel)
        // The shader displaces samples by strength times a circular profile. The profile is zero
        // deeper than the bezel and reaches full strength at the edge. With bezel 30 and
        // refraction 1, the rim shifts by up to 12.6 px.
        shader.setFloatUniform("strength", bezel * 0.42f * settings.refraction)
        // Red is sampled shifted one way along the edge normal and blue the other way, by the bend
        // times this factor.
        shader.setFloatUniform("dispersion", if (settings.dispersion) chroma else 0f)
        // The shader pushes colour 25% away from its luminance and then clamps each channel to
        // 0..1.
        shader.setFloatUniform("vibrancy", 1.25f)
        // The shader divides the offset from the centre by zoom, so values above 1 magnify and
        // values below shrink. The floor of 0.5 bounds how far it can shrink.
        shader.setFloatUniform("zoom", zoom.coerceAtLeast(0.5f))
        // "content" names the shader uniform that receives the pixels being rendered.
        var fx = AndroidRenderEffect.createRuntimeShaderEffect(shader, "content")
        // A chain effect applies its inner effect first, so the lens refracts the already blurred
        // backdrop.
        if (blur != null) fx = AndroidRenderEffect.createChainEffect(fx, blur)
        fx.asComposeRenderEffect()
    } catch (e: RuntimeException) {
        null
    }
}

/**
 * The sweep starts and ends on white, so the ring has no colour jump where the gradient wraps
 * around.
 */
private val Iridescent = listOf(
    Color(0xFFFFFFFF), Color(0xFF9FE8FF), Color(0xFFC6A8FF),
    Color(0xFFFFA8D8), Color(0xFFFFE6A0), Color(0xFFFFFFFF),
    Color(0xFFA8FFE0), Color(0xFF9FC8FF), Color(0xFFFFFFFF),
)

/**
 * A glass panel. Renders the shared backdrop into a shaped graphics layer with
 * a blur/lens RenderEffect, then adds a tint, a rim highlight, and an optional
 * iridescent ring. The shape is cached by radius; the RenderEffect is rebuilt
 * only when size or settings change.
 */
@Composable
fun GlassSurface(
    backdrop: GlassBackdrop,
    radius: Dp,
    modifier: Modifier = Modifier,
    settings: GlassSettings = LocalGlassSettings.current,
    dark: Boolean = LocalGlassDark.current,
    zoom: Float = 1f,
    highlight: Float = 1f,
    iridescence: Float = 0f,
    chroma: Float = 0.15f,
    extraBackdrop: GlassBackdrop? = null, // optional second backdrop drawn over the first
    content: @Composable BoxScope.() -> Unit,
) {
    // Both start at zero, so the effect stays null until the first layout reports a size.
    var selfOrigin by remember { mutableStateOf(Offset.Zero) }
    var surfaceSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    val radiusPx = with(density) { radius.toPx() }
    val blurPx = with(density) { settings.blur.dp.toPx() }
    // Each panel has its own shader, because uniforms are set per panel and a shared instance
    // would be overwritten.
    val lensHolder = remember { LensHolder() }
    // The effect is rebuilt only when one of these keys changes, not on every frame.
    val effect = remember(surfaceSize, radiusPx, blurPx, settings, zoom, chroma) {
        glassEffect(lensHolder, surfaceSize, radiusPx, blurPx, settings, zoom, chroma)
    }
    val shape = remember(radius) { RoundedCornerShape(radius) }

    Box(
        modifier = modifier
            .onGloballyPositioned {
                selfOrigin = it.positionInRoot()
                // Updating the size here triggers the remembered effect to rebuild with the real
                // dimensions.
                surfaceSize = it.size
            },
    ) {
        // This layer holds only the replayed backdrop, so the blur and lens act on the backdrop
        // and not on the overlays or content.
        Box(
            Modifier
                .matchParentSize()
                .graphicsLayer {
                    this.shape = shape
                    // Clipping keeps blur spill and refracted samples inside the rounded shape.
                    clip = true
                    renderEffect = effect
                }
                .drawBehind {
                    // Re-draw the shared backdrop recording, offset by the
                    // root-position gap between this surface and the source.
                    val tx = selfOrigin.x - backdrop.origin.x
                    // Example: with the source at (0,0) and the panel at (40,300), the canvas
                    // moves by (-40,-300), so the source pixel at (40,300) lands at the panel's
                    // top-left corner.
                    val ty = selfOrigin.y - backdrop.origin.y
                    drawContext.transform.translate(-tx, -ty)
                    // The finally block restores the transform even if drawing the layer throws.
                    try { drawLayer(backdrop.layer) } finally { drawContext.transform.translate(tx, ty) }
                    // The second backdrop uses its own origin and passes through the same effect.
                    if (extraBackdrop != null) {
                        val etx = selfOrigin.x - extraBackdrop.origin.x
                        val ety = selfOrigin.y - extraBackdrop.origin.y
                        drawContext.transform.translate(-etx, -ety)
                        try { drawLayer(extraBackdrop.layer) } finally { drawContext.transform.translate(etx, ety) }
                    }
                },
        )
        // The overlays sit outside the effect layer, so the tint and rim stay sharp.
        Box(
            Modifier
                .matchParentSize()
                .drawBehind {
                    val r = CornerRadius(radiusPx, radiusPx)
                    // Example: a tint of 0.2 becomes 0.75 below API 31, and the 0.9 cap keeps the
                    // fill from hiding the backdrop entirely.
                    val tint = when {
                        // No RenderEffect before API 31 (no blur or refraction), so the fill is made
                        // clearly lighter instead.
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> (settings.tint + 0.55f).coerceAtMost(0.9f)
                        else -> settings.tint
                    }
                    // In dark mode the panel is darkened and given only a faint white veil. In
                    // light mode it is filled white at the tint alpha.
                    if (dark) {
                        // Dark body fill that grows with the tint above 0.2.
                        val ambient = ((tint - 0.20f) * 1.4f).coerceIn(0f, 1f)
                        if (ambient > 0f) {
                            drawRoundRect(
                                color = Color(0xFF1C1C22).copy(alpha = ambient),
                                cornerRadius = r,
                            )
                        }
                        // Thin white veil on top, capped low.
                        val veil = tint.coerceAtMost(0.20f) * 1.05f
                        // The veil's alpha reaches at most 0.21, whatever the tint.
                        drawRoundRect(
                            color = Color.White.copy(alpha = veil),
                            cornerRadius = r,
                        )
                    } else {
                        drawRoundRect(color = Color.White.copy(alpha = tint), cornerRadius = r)
                    }
                    // Specular cap at the top.
                    drawRoundRect(
                        brush = Brush.verticalGradient(
                            0f to Color.White.copy(alpha = (if (dark) 0.10f else 0.22f) * highlight),
                            0.45f to Color.Transparent,
                        ),
                        cornerRadius = r,
                    )
                    // Darkening toward the bottom edge.
                    drawRoundRect(
                        brush = Brush.verticalGradient(
                            0.6f to Color.Transparent,
                            1f to Color.Black.copy(alpha = if (dark) 0.16f else 0.06f),
                        ),
                        cornerRadius = r,
                    )
                    // Rim stroke: diagonal white gradient, brightest at the top-left
                    // and bottom-right corners.
                    val sw = 1f.dp.toPx()
                    // The stroke is centred on its path, so insetting by half its width keeps it
                    // inside the box.
                    val h = sw / 2f
                    // The alphas scale with highlight, and the end stops are capped at 1.
                    val rimBrush = Brush.linearGradient(
                        0f to Color.White.copy(alpha = ((if (dark) 0.55f else 0.9f) * highlight).coerceAtMost(1f)),
                        0.35f to Color.White.copy(alpha = (if (dark) 0.10f else 0.35f) * highlight),
                        0.70f to Color.White.copy(alpha = (if (dark) 0.06f else 0.25f) * highlight),
                        1f to Color.White.copy(alpha = ((if (dark) 0.32f else 0.7f) * highlight).coerceAtMost(1f)),
                        start = Offset.Zero,
                        end = Offset(size.width, size.height),
                    )
                    // Shrinking the corner radius by the inset keeps the stroke's outer edge on
                    // the panel's corners, and it never goes below zero.
                    drawRoundRect(
                        brush = rimBrush,
                        topLeft = Offset(h, h),
                        size = Size(size.width - sw, size.height - sw),
                        cornerRadius = CornerRadius(
                            (radiusPx - h).coerceAtLeast(0f),
                            (radiusPx - h).coerceAtLeast(0f),
                        ),
                        style = Stroke(width = sw),
                    )
                    // Iridescent ring
                    if (iridescence > 0.01f) {
                        // The ring is slightly wider than the rim and is inset the same way.
                        val ws = 1.6f.dp.toPx()
                        val wh = ws / 2f
                        // Every colour stop gets the same alpha, iridescence*0.75, swept around
                        // the panel's centre.
                        val ring = Brush.sweepGradient(
                            Iridescent.map { it.copy(alpha = iridescence * 0.75f) },
                            center,
                        )
                        drawRoundRect(
                            brush = ring,
                            topLeft = Offset(wh, wh),
                            size = Size(size.width - ws, size.height - ws),
                            cornerRadius = CornerRadius(
                                (radiusPx - wh).coerceAtLeast(0f),
                                (radiusPx - wh).coerceAtLeast(0f),
                            ),
                            style = Stroke(width = ws),
                        )
                    }
                },
        )
        // Content is composed last, so it draws above the backdrop and all overlays.
        content()
    }
}
