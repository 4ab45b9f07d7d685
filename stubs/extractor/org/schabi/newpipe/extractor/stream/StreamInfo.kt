// Small stand-in for the extractor library of this package (not served by any registry): only the members the app uses.
package org.schabi.newpipe.extractor.stream

import android.net.Uri
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.downloader.Request
import java.io.IOException
import org.json.JSONObject

class StreamInfo(val audioStreams: List<AudioStream>) {
    companion object {
        /**
         * Asks the player endpoint of [url]'s host about its `v` id and keeps the audio formats.
         * A non-200 answer or one without streamingData throws.
         */
        fun getInfo(service: StreamingService, url: String): StreamInfo {
            val uri = Uri.parse(url)
            val body = JSONObject().put("videoId", uri.getQueryParameter("v")).put("context", JSONObject()
                .put("client", JSONObject().put("clientName", "WEB").put("clientVersion", "2.20250101.00.00")))
            val response = NewPipe.downloader.execute(Request(
                "POST", "https://${uri.host}/youtubei/v1/player",
                mapOf("Content-Type" to listOf("application/json")), body.toString().toByteArray(),
            ))
            if (response.responseCode() != 200) throw IOException("HTTP ${response.responseCode()}")
            val formats = JSONObject(response.responseBody()).optJSONObject("streamingData")
                ?.getJSONArray("adaptiveFormats") ?: throw IOException("No streamingData")
            return StreamInfo((0 until formats.length()).map { formats.getJSONObject(it) }
                .filter { it.optString("mimeType").startsWith("audio/") }
                .map { AudioStream(ItagItem(it.getInt("itag")), it.getString("url")) })
        }
    }
}

class AudioStream(val itagItem: ItagItem?, val content: String)

class ItagItem(val id: Int)
