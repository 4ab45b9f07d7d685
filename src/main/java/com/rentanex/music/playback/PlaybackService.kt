/*
 * Exposes PlayerHub's player to media controllers through a single MediaSession. The session is
 * created in onCreate, handed to every controller that asks, and released in onDestroy. Tapping
 * the session opens MainActivity.
 */
package com.rentanex.music.playback

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.rentanex.music.MainActivity
import com.rentanex.music.R

/** Standard Media3 playback service wrapping the shared [PlayerHub] player. Gives you the
 *  media notification and background playback. */
class PlaybackService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. SINGLE_TOP
        // reuses MainActivity if it is already on top instead of stacking a second copy.
        val open = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this).build()
                .apply { setSmallIcon(R.drawable.ic_notification) }
        )
        // addSession registers the session with the service, which makes the media notification
        // appear.
        session = MediaSession.Builder(this, PlayerHub.player)
            .setSessionActivity(open)
            .build()
            .also { addSession(it) }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Stop when the app is swiped away and nothing is playing.
        val player = PlayerHub.player
        if (!player.playWhenReady || player.mediaItemCount == 0) stopSelf()
    }

    override fun onDestroy() {
        session?.release()
        // Clearing the field keeps onGetSession from handing out a session that has already been
        // released.
        session = null
        super.onDestroy()
    }
}
