package com.rentanex.music.ui.screens

import android.content.Context

/** Applies the language with the given tag when a language row is chosen. */
internal class LanguageStepApply(private val context: Context, private val tag: String) : () -> Unit {
    /**
     * Context and tag are fixed at construction; every call applies that tag.
     */
    override fun invoke() {
        applyLanguage(context, tag)
    }
}
