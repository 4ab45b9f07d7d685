package com.rentanex.music.ui

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(
    private val context: Context,
) : FlowCollector<Int> {
    // Each emitted value is a string resource id.
    override suspend fun emit(value: Int) {
        // Toast needs a Looper thread, so collect this on the main dispatcher.
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
