/*
 * Holds one member's name, discord and avatar as read-only values.
 */
package com.rentanex.music.ui.screens

internal class Member(
    val name: String,
    val discord: String,
    val avatar: Int
)
