/*
 * Key function that ignores its item and always returns null.
 */
package com.rentanex.music.ui.screens

internal object ArtistsStepDefaultKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("unused") item: Any?): Nothing? = null
}
