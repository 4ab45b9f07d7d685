/*
 * Holds a role's title, badge text, colour and its list of members.
 */
package com.rentanex.music.ui.screens

import androidx.compose.ui.graphics.Color

internal class Role(public val title: Int, public val badge: String, public val color: Color, public val members: List<Member>)
