/*
 * Tests the rules that parsing rests on: reading clock texts as durations, rewriting thumbnail
 * sizes only for two image hosts, and reading a card byline that has no links. Robolectric
 * supplies Android's org.json, which keeps key order.
 */
package com.rentanex.music.net

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules the parser and the formats rest on (Robolectric for Android's ordered org.json). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ParserRulesTest {
    @Test fun parseDurationTakesOnlyClockTexts() {
        // " 3:25 " is trimmed and gives 3×60+25 = 205. "1:02:03" gives 3600+120+3 = 3723.
        assertEquals(listOf(205, 3723), listOf(parseDuration(" 3:25 "), parseDuration("1:02:03")))
        // Plain numbers, view counts, words, a trailing colon and four clock parts all give null.
        // Each text also serves as its own failure message.
        listOf("2023", "1.2M views", "Song", "3:", "1:2:3:4").forEach { assertNull(it, parseDuration(it)) }
    }

    @Test fun hiResRewritesOnlyThumbnailHosts() {
        // The size suffix, including -l90-rj or -p, is replaced by a square of the requested size.
        // Other hosts are left unchanged, and null stays null.
        assertEquals("https://lh3.googleusercontent.com/x=w1080-h1080", hiRes("https://lh3.googleusercontent.com/x=w120-h120-l90-rj", 1080))
        assertEquals("https://yt3.ggpht.com/y=w544-h544", "https://yt3.ggpht.com/y=w60-h60-p".hiRes(544))
        assertEquals("https://img.example/z=w120-h120", "https://img.example/z=w120-h120".hiRes(300))
        assertNull(null.hiRes())
    }

    @Test fun unlinkedBylineSkipsLabelsAndNumbersAndKeepsLastDuration() {
        val card = JSONObject("""{"musicTwoRowItemRenderer":{"title":{"runs":[{"text":"Tape Hiss"}]},
            "subtitle":{"runs":[{"text":"Song"},{"text":" • "},{"text":"2023"},{"text":" • "},{"text":"Lo Fi Crew"},
              {"text":" • "},{"text":"1.2M views"},{"text":" • "},{"text":"1:00"},{"text":" • "},{"text":"3:05"}]},
            "navigationEndpoint":{"watchEndpoint":{"videoId":"vidT","watchEndpointMusicSupportedConfigs":
              {"watchEndpointMusicConfig":{"musicVideoType":"MUSIC_VIDEO_TYPE_OMV"}}}}}}""")
        // The type label, the four-digit number and the view count are skipped, so the only
        // unlinked name becomes the artist. Of the two clock texts the last one wins, giving 3:05
        // = 185 seconds. The OMV video type sets isVideo.
        assertEquals(listOf(Song("vidT", "Tape Hiss", listOf(ArtistRef("Lo Fi Crew")), durationSec = 185, isVideo = true)),
            YtParser.listItems(card))
    }
}
