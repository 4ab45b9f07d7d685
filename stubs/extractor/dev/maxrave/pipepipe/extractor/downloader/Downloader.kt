// Small stand-in for the extractor library of this package (not served by any registry): only the members the app uses.
package dev.maxrave.pipepipe.extractor.downloader

/** The HTTP transport the app registers through NewPipe.init. */
abstract class Downloader {
    abstract fun execute(request: Request): Response
}

class Request(
    private val httpMethod: String,
    private val url: String,
    private val headers: Map<String, List<String>>,
    private val dataToSend: ByteArray?,
) {
    fun httpMethod() = httpMethod
    fun url() = url
    fun headers() = headers
    fun dataToSend() = dataToSend
}

class Response(
    private val responseCode: Int,
    responseMessage: String,
    responseHeaders: Map<String, List<String>>,
    private val responseBody: String,
    latestUrl: String,
) {
    fun responseCode() = responseCode
    fun responseBody() = responseBody
}
