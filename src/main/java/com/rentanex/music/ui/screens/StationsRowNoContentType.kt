/*
 * Returns null as the content type for every item given.
 */
package com.rentanex.music.ui.screens

private object StationsRowNoContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
