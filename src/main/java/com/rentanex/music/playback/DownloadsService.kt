/*
 * Supplies Media3's download service with the shared download manager held by PlayerHub, a
 * progress notification rebuilt from the current download list, and no scheduler.
 */
package com.rentanex.music.playback

import android.app.Notification
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import com.rentanex.music.R

/** Runs downloads as a foreground service. Its notification satisfies the FGS requirement. */
class DownloadsService : DownloadService(
    NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID, R.string.downloads_channel, 0
) {
    override fun getDownloadManager(): DownloadManager = PlayerHub.downloadManager

    override fun getForegroundNotification(downloads: List<Download>, notMetRequirements: Int): Notification {
        // A fresh helper is built on each call, and the two nulls leave the notification without a
        // tap intent or message.
        return DownloadNotificationHelper(this, CHANNEL_ID).buildProgressNotification(
            this, R.drawable.ic_notification, null, null, downloads, notMetRequirements
        )
    }

    /**
     * With no Scheduler, downloads held back by unmet requirements are not restarted for the app
     * in the background.
     */
    override fun getScheduler(): Scheduler? = null

    companion object {
        private const val CHANNEL_ID = "comet_downloads"
        private const val NOTIFICATION_ID = 3086
    }
}
