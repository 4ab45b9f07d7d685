/*
 * A content-type function that returns null for every item, whatever it is given.
 */
package com.rentanex.music.ui.screens

internal object ArtistNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
