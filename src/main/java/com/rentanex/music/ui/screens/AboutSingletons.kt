/*
 * Holds the about screen's content as two stateless composable lambdas inside nested singleton
 * objects, typed with a LazyItemScope receiver so a lazy list can hand them straight to its item
 * calls. Each lambda stands alone, and all of their text is drawn in white at full or reduced
 * opacity.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rentanex.music.R

/**
 * Only a namespace; it holds no state, so the lambdas are built once per process and shared by
 * every composition.
 */
object AboutSingletons {
    // Lazy list items of the about screen: the header with logo and team, and the closing disclaimer
    object AboutScreenItems {
        /**
         * Stacks logo, app name, hard-coded version label, overlapping avatars and team texts in a
         * centred column. The Row's negative spacing overlaps the 68 dp avatars by 14 dp, so the
         * pair spans 68 + 68 − 14 = 122 dp, and the dark 3 dp circle border outlines where they
         * overlap. jxvk and marcon each supply an avatar drawable and a name, and that name is
         * also the image's content description.
         */
        internal val aboutHeader: @Composable LazyItemScope.() -> Unit = @Composable { Column(modifier = Modifier.fillMaxWidth().padding(top = 56.dp), horizontalAlignment = Alignment.CenterHorizontally) { Image(painter = painterResource(R.drawable.comet_logo), contentDescription = null, modifier = Modifier.size(116.dp).shadow(24.dp, RoundedCornerShape(30.dp), spotColor = Color(0xFF8B7CFF))); Spacer(Modifier.height(20.dp)); Text(stringResource(R.string.app_name), color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.8).sp); Text("1.3.1", color = Color.White.copy(.6f), style = MaterialTheme.typography.titleMedium); Spacer(Modifier.height(28.dp)); Row(horizontalArrangement = Arrangement.spacedBy((-14).dp), verticalAlignment = Alignment.Top) { listOf(jxvk, marcon).forEach { member -> Image(painterResource(member.avatar), member.name, modifier = Modifier.size(68.dp).clip(CircleShape).border(3.dp, Color(0xFF0B0B12), CircleShape), contentScale = ContentScale.Crop) } }; Spacer(Modifier.height(18.dp)); Text(stringResource(R.string.about_team), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center); Text(stringResource(R.string.about_team_desc), Modifier.padding(horizontal = 28.dp, vertical = 6.dp), color = Color.White.copy(.6f), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge); Spacer(Modifier.height(14.dp)) } }

        /**
         * Uses 0.45 alpha, dimmer than the header's 0.6 secondary text, and the same 28 dp side
         * padding as the team description so both text blocks line up.
         */
        internal val aboutDisclaimer: @Composable LazyItemScope.() -> Unit = @Composable { Text(stringResource(R.string.about_disclaimer), Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 18.dp), color = Color.White.copy(.45f), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium) }
    }
}
