/*
 * Key function that answers null for every genre passed to it.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre

object MadeForYouRowNullKey : (Genre) -> Nothing? {
    override fun invoke(genre: Genre): Nothing? {
        return null
    }
}
