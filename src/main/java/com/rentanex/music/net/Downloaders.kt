/*
 * Connects the downloader interfaces of two extractor libraries to one OkHttpClient. Each subclass
 * passes its request through send and copies the OkHttp response into its own library's response
 * type. Calls block the calling thread until the whole body is read.
 */
package com.rentanex.music.net

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import dev.maxrave.pipepipe.extractor.downloader.Downloader as PipeDownloaderBase
import dev.maxrave.pipepipe.extractor.downloader.Request as PipeRequest
import dev.maxrave.pipepipe.extractor.downloader.Response as PipeResponse
import org.schabi.newpipe.extractor.downloader.Downloader as BraveDownloaderBase
import org.schabi.newpipe.extractor.downloader.Request as BraveRequest
import org.schabi.newpipe.extractor.downloader.Response as BraveResponse

/** Runs an extractor request on [client]; [data] is sent as the body when non-null. */
private fun send(
    client: OkHttpClient, method: String, url: String, headers: Map<String, List<String>>, data: ByteArray?,
): okhttp3.Response {
    // A null body stays null, which OkHttp allows for GET but rejects for methods that require a
    // body, such as POST.
    val builder = Request.Builder().url(url).method(method, data?.toRequestBody())
    headers.forEach { (name, values) -> values.forEach { builder.addHeader(name, it) } }
    return client.newCall(builder.build()).execute()
}

/** HTTP for the primary extractor, over the app's shared client. */
class PipeDownloader(private val client: OkHttpClient) : PipeDownloaderBase() {
    override fun execute(request: PipeRequest): PipeResponse =
        send(client, request.httpMethod(), request.url(), request.headers(), request.dataToSend()).use {
            // use closes the response after its body is read into a string. A missing body becomes
            // empty, and the URL returned is that of the final request, after any redirects.
            PipeResponse(it.code, it.message, it.headers.toMultimap(), it.body?.string().orEmpty(), it.request.url.toString())
        }
}

/** HTTP for the fallback extractor, over the app's shared client. */
class BraveDownloader(private val client: OkHttpClient) : BraveDownloaderBase() {
    override fun execute(request: BraveRequest): BraveResponse =
        send(client, request.httpMethod(), request.url(), request.headers(), request.dataToSend()).use {
            BraveResponse(it.code, it.message, it.headers.toMultimap(), it.body?.string().orEmpty(), it.request.url.toString())
        }
}
