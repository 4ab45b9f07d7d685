// Small stand-in for the extractor library of this package (not served by any registry): only the members the app uses.
package dev.maxrave.pipepipe.extractor

import dev.maxrave.pipepipe.extractor.downloader.Downloader

object NewPipe {
    lateinit var downloader: Downloader
        private set

    fun init(d: Downloader) { downloader = d }
}

object ServiceList {
    val YouTube = StreamingService()
}

class StreamingService {
    /** Tokens are not needed here. */
    fun setTokens(tokens: String) {}
}
