package com.rentanex.music.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.rentanex.music.R
import com.rentanex.music.net.InnerTube
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

object Updater {
    const val MANIFEST_URL = "https://updates.example/version.json"

    /** A release entry as listed in the update manifest. */
    data class Info(val code: Int, val name: String, val apk: String, val notes: String)

    sealed interface State {
        data object Idle : State
        data class Ready(val info: Info, val file: File) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state

    @Volatile private var checked = false

    /**
     * Reads the release manifest and, if it lists a build newer than this one, downloads its
     * APK into the cache and publishes [State.Ready].
     *
     * Runs once per process. Every failure is swallowed.
     */
    suspend fun check(context: Context) {
        if (checked) return
        checked = true

        val app = context.applicationContext
        withContext(Dispatchers.IO) {
            runCatching {
                val info = fetchInfo() ?: return@runCatching
                // versionCode of this build
                val installed =
                    PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))

                // Already at or past the served build: only drop cached downloads.
                if (installed >= info.code) {
                    clean(app, keep = null)
                } else {
                    val dir = File(app.cacheDir, "updates").apply { mkdirs() }
                    val file = File(dir, "CometMusic-${info.code}.apk")

                    // Drop anything that isn't the build we now want, then reuse a complete
                    // download instead of pulling it again.
                    clean(app, keep = file)

                    val complete = file.exists() && file.length() != 0L
                    if (!complete) {
                        download(info.apk, file)
                    }

                    _state.value = State.Ready(info, file)
                }
            }
        }
    }

    @Throws(IOException::class, JSONException::class)
    private fun fetchInfo(): Info? {
        val request = Request.Builder()
            .url("$MANIFEST_URL?t=${System.currentTimeMillis()}")
            .header("Cache-Control", "no-cache")
            .build()

        return InnerTube.http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null

            val json = JSONObject(response.body?.string().orEmpty())
            Info(
                code = json.optInt("versionCode"),
                name = json.optString("versionName"),
                apk = json.optString("apk")
                    .ifEmpty { "https://updates.example/CometMusic.apk" },
                notes = json.optString("notes"),
            )
        }
    }

    @Throws(IOException::class)
    private fun download(url: String, into: File) {
        val partial = File(into.parentFile, "${into.name}.part")
        val request = Request.Builder().url(url).build()

        InnerTube.http.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }

            val body = response.body?.byteStream() ?: error("empty body")

            // Write to a .part file so a truncated download never sits under the real name.
            body.use { source -> partial.outputStream().use { sink -> source.copyTo(sink) } }
        }

        check(partial.length() >= 100_000) { "APK too small" }
        if (!partial.renameTo(into)) {
            partial.copyTo(into, overwrite = true)
            partial.delete()
        }
    }

    /** Drops every cached download except [keep]. */
    private fun clean(context: Context, keep: File?) {
        File(context.cacheDir, "updates").listFiles()?.forEach { file ->
            if (file != keep) file.delete()
        }
    }

    /** Hides the pending update. The downloaded file stays behind for reuse. */
    fun later() {
        _state.value = State.Idle
    }

    fun install(context: Context, file: File) {
        // Without this permission the installer can't run, so send the user to the setting.
        if (!context.packageManager.canRequestPackageInstalls()) {
            Toast.makeText(context, R.string.update_allow, Toast.LENGTH_LONG).show()
            context.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return
        }

        // Hand the APK to the system package installer.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.files",
            file,
        )

        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
