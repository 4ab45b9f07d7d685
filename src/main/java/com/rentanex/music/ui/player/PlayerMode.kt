/*
 * Enumerates three player modes, ART, LYRICS and QUEUE, in declaration order.
 */
package com.rentanex.music.ui.player

enum class PlayerMode { ART, LYRICS, QUEUE }
