package com.rentanex.music.ui.screens

/**
 * Default per-item lambda: returns null for every item.
 */
private class DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item maps to null whatever its value.
     */
    override fun invoke(item: Any?) = null
}
