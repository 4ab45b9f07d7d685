// Small stand-in for the extractor library of this package (not served by any registry): only the members the app uses.
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.downloader.Downloader

object NewPipe {
    lateinit var downloader: Downloader
        private set

    fun init(d: Downloader) { downloader = d }
}

object ServiceList {
    val YouTube = StreamingService()
}

class StreamingService
