/*
 * Runs each network call against the stub server installed before every test, comparing parsed
 * results with the stub's fixed responses. Paged calls are followed through their continuation
 * tokens until a page returns none. The tests cover the home feed, search, albums, playlists,
 * artists, radio, suggestions, lyrics, stream URLs and the library file round trip.
 */
package com.rentanex.music.net

import android.app.Application
import com.rentanex.music.data.Library
import com.rentanex.music.stub.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Each job of the net layer through InnerTube / YtParser (and the other providers) against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetLayerTest {
    /**
     * This channel id is expected in the artist reference of the song below, in the first search
     * result and as the artist page's id.
     */
    private val nova = "UCn8tqGvN_IC0rHclsrYgq0c"
    /**
     * This song is expected as the first home item, as the third search result and, with a null
     * album id, as the first album track. Its last argument, 205, matches the 3:25 length shown
     * elsewhere.
     */
    private val cityOfGlass = Song(
        "C8mPxi04uBb", "City of Glass", listOf(ArtistRef("Nova Lights", nova)), "Afterglow Avenue", "MPREb_1MVAKpGOpE4",
        "https://lh3.googleusercontent.com/stub/MPREb_1MVAKpGOpE4=w226-h226-l90-rj", 205,
    )

    /**
     * Installing the stub before each test routes every InnerTube call in that test to the stub
     * server.
     */
    @Before fun setUp() = StubServer.install(RuntimeEnvironment.getApplication())

    /**
     * The home feed spans three pages, and the third page ends the chain with a null token.
     */
    @Test fun homePagesThroughTwoContinuations() = runBlocking {
        val first = InnerTube.home()
        val second = InnerTube.homeMore(first.continuation!!)
        val third = InnerTube.homeMore(second.continuation!!)
        val sections = first.sections + second.sections + third.sections
        assertEquals(listOf("Quick picks", "Albums for you", "Featured playlists", "New songs", "Artists you might like", "More quick picks"),
            sections.map { it.title })
        // The first and last sections report rows as true, and the four sections between them
        // report false.
        assertEquals(listOf(true, false, false, false, false, true), sections.map { it.rows })
        assertEquals(cityOfGlass, sections[0].items[0])
        assertNull(third.continuation)
    }

    @Test fun searchPagesWithContinuation() = runBlocking {
        val first = InnerTube.search("pop", "")
        // The first page mixes item kinds: an artist at index 0 and a song at index 2.
        assertEquals(10, first.items.size)
        assertEquals(ArtistItem(nova, "Nova Lights", "Artist • 2.4M monthly audience",
            "https://yt3.ggpht.com/stub/$nova=w226-h226-l90-rj"), first.items[0])
        assertEquals(cityOfGlass, first.items[2])
        val more = InnerTube.searchMore("pop", "", first.continuation!!)
        // The continuation page must hold only albums and playlists. Any other item kind fails the
        // cast and ends the test with an exception.
        assertEquals(listOf("Afterglow Avenue", "Neon Hearts", "Porch Light Stories", "Pop Rising"),
            more.items.map { (it as? AlbumItem)?.title ?: (it as PlaylistItem).title })
        assertNull(more.continuation)
    }

    @Test fun filteredSearchesKeepTheirKind() = runBlocking {
        // Each filtered search returns only items of its own kind, in the stub's order.
        assertEquals(listOf("Blueprint", "Corner Store Prophets", "Lagos to London"), InnerTube.searchSongs("rap hip hop").map { it.title })
        assertEquals(listOf("Velvet June", "Aria Quartet"), InnerTube.searchArtists("jazz").map { it.title })
        assertEquals(listOf("VLPLAx5ENFq5L_c3AvOx4-nfeWTRupUDHkQ0"), InnerTube.searchPlaylists("pop").map { it.id })
    }

    @Test fun albumPage() = runBlocking {
        val album = InnerTube.collection("MPREb_1MVAKpGOpE4")
        assertEquals("Afterglow Avenue", album.title)
        assertEquals("Nova Lights • Album • 2024 • 4 songs • 14 minutes", album.subtitle)
        // Rows without their own artist or cover fall back to the header's; album ids stay null.
        assertEquals(cityOfGlass.copy(albumId = null), album.songs[0])
        assertEquals(listOf("Nova Lights", "Kilo Verse"), album.songs[3].artists.map { it.name })
        assertNull(album.continuation)
    }

    @Test fun playlistPagesWithCollectionMore() = runBlocking {
        val id = "VLPLAx5ENFq5L_c3AvOx4-nfeWTRupUDHkQ0"
        val page = InnerTube.collection(id)
        assertEquals("Pop Rising", page.title)
        assertEquals("The brightest new pop, refreshed every week.", page.description)
        // collectionMore returns the next songs together with the next token. Six songs plus four
        // gives ten distinct ids, so the pages do not overlap, and a null token ends the playlist.
        val (more, token) = InnerTube.collectionMore(id, page.continuation!!)
        assertEquals(listOf(6, 4), listOf(page.songs.size, more.size))
        assertEquals(10, (page.songs + more).distinctBy { it.id }.size)
        assertNull(token)
    }

    @Test fun artistPage() = runBlocking {
        val page = InnerTube.artist(nova)
        assertEquals("Nova Lights", page.name)
        assertEquals("2.4M monthly audience", page.subtitle)
        assertEquals(listOf("Top songs", "Albums", "Singles & EPs", "Fans might also like"), page.sections.map { it.title })
        // The first section with rows set is taken as the top songs. filterIsInstance drops any
        // item that is not a Song.
        val top = page.sections.first { it.rows }.items.filterIsInstance<Song>()
        assertEquals(5, top.size)
        // Index 2 is the "Singles & EPs" section, which holds one release.
        assertEquals(listOf("MPREb_U42fpcCmVkP"), page.sections[2].items.map { it.id })
    }

    @Test fun radioAndRadioMore() = runBlocking {
        val first = InnerTube.radio(cityOfGlass.id)
        val second = InnerTube.radioMore(cityOfGlass.id, first.continuation!!)
        val third = InnerTube.radioMore(cityOfGlass.id, second.continuation!!)
        val all = first.songs + second.songs + third.songs
        // Three radio pages give 29 distinct songs, and the seed song never appears in its own
        // radio.
        assertEquals(29, all.distinctBy { it.id }.size)
        assertTrue(all.none { it.id == cityOfGlass.id })
        assertEquals("Nova Lights", first.songs[0].artists[0].name)
        assertEquals(238, first.songs[0].durationSec)
        assertNull(third.continuation)
    }

    @Test fun suggestions() = runBlocking {
        assertEquals(listOf("neon hearts"), InnerTube.suggestions("Neo"))
    }

    @Test fun lyricsFetch() = runBlocking {
        val lines = LyricsProvider.fetch(cityOfGlass)!!
        // Entry 0 is a timed line with empty text, so blank lines are kept rather than dropped.
        assertEquals(LyricLine(500, ""), lines[0])
        assertEquals(LyricLine(4500, "Every window holds a wish that will not last"), lines[2])
        // A title the stub has no lyrics for yields null, not an empty list.
        assertNull(LyricsProvider.fetch(cityOfGlass.copy(title = "Paper Planes at Dawn")))
    }

    @Test fun streamResolvesToPlayableUrl() {
        val url = StreamResolver.resolve(cityOfGlass.id)
        // The URL itself is the failure message, so a mismatch shows what was resolved.
        assertTrue(url, url.contains("/stream/${cityOfGlass.id}?itag=251&expire="))
        // A byte-range request for bytes 0 to 3 must return 206 Partial Content and the four-byte
        // RIFF header that begins a WAV file.
        StubServer.client().newCall(Request.Builder().url(url).header("Range", "bytes=0-3").build()).execute().use {
            assertEquals(206, it.code)
            assertEquals("RIFF", it.body!!.string())
        }
    }

    @Test fun songRoundTripsThroughLibraryFile() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "library.json")
        // isVideo is set so the round trip also proves that this flag is saved and read back.
        val song = cityOfGlass.copy(isVideo = true)
        Library.init(app)
        Library.toggleLike(song)
        // Liking the song writes it out. Its saved text is kept, then unliking empties the file
        // before the saved text is written back. Calling init again must then load the liked list
        // from disk, not from memory.
        awaitFile(file) { song.id in it }
        val saved = file.readText()
        Library.toggleLike(song)
        awaitFile(file) { song.id !in it }
        file.writeText(saved)
        Library.init(app)
        assertEquals(listOf(song), Library.liked.value)
    }

    /** Library writes on its own thread: waits until the file's text passes [done]. */
    private fun awaitFile(file: File, done: (String) -> Boolean) {
        // Up to 100 checks spaced 20 ms apart give the writer about two seconds.
        repeat(100) { if (file.exists() && done(file.readText())) return; Thread.sleep(20) }
        throw AssertionError("library.json not written")
    }
}
