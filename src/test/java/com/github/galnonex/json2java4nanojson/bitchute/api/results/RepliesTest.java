/*
 * Tests result classes built from nanojson objects. Each test parses a small JSON literal and
 * checks that the getters of the first entry return the values under the snake_case keys. One
 * shared video object serves both the video search test and the channel video test. The last test
 * covers a video result with and without its channel object.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.github.galnonex.json2java4nanojson.bitchute.api.results.search.channels.Channels;
import com.github.galnonex.json2java4nanojson.bitchute.api.results.search.channels.ResultsSearchChannels;
import com.github.galnonex.json2java4nanojson.bitchute.api.results.search.videos.ResultsSearchVideos;
import com.github.galnonex.json2java4nanojson.bitchute.api.results.search.videos.Videos;
import com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.channel.videos.ResultsStreamChannelVideos;
import com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.video.ResultsStreamVideo;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;

import org.junit.Test;

public class RepliesTest {
    /**
     * The shared video object has every video field. view_count is a JSON number and the other
     * fields are strings, so getViewCount is checked against an int.
     */
    private static final String VIDEO = "{\"video_id\":\"v1\",\"video_name\":\"Song\",\"description\":\"d\","
            + "\"duration\":\"3:05\",\"thumbnail_url\":\"t.jpg\",\"view_count\":42,\"date_published\":\"2024-01-02\"}";

    /**
     * Malformed text makes the parser throw, and the thrown exception fails the test.
     */
    private static JsonObject json(String s) throws Exception {
        return JsonParser.object().from(s);
    }

    @Test
    public void searchVideos() throws Exception {
        // video_count is present but is not asserted. Only the first parsed video is read.
        Videos v = new ResultsSearchVideos(json("{\"video_count\":1,\"videos\":[" + VIDEO + "]}")).getVideos().get(0);
        assertEquals("v1", v.getVideoId());
        assertEquals("Song", v.getVideoName());
        assertEquals("3:05", v.getDuration());
        assertEquals("t.jpg", v.getThumbnailUrl());
        assertEquals(42, v.getViewCount());
        assertEquals("2024-01-02", v.getDatePublished());
    }

    @Test
    public void searchChannels() throws Exception {
        Channels c = new ResultsSearchChannels(json("{\"channel_count\":1,\"channels\":[{\"channel_id\":\"c1\","
                + "\"channel_name\":\"Band\",\"description\":\"d\",\"thumbnail_url\":\"c.jpg\"}]}")).getChannels().get(0);
        assertEquals("c1", c.getChannelId());
        assertEquals("Band", c.getChannelName());
        assertEquals("d", c.getDescription());
        assertEquals("c.jpg", c.getThumbnailUrl());
    }

    @Test
    public void channelVideos() throws Exception {
        // The class is fully qualified because another class named Videos is imported from the
        // search package.
        com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.channel.videos.Videos v =
                new ResultsStreamChannelVideos(json("{\"videos\":[" + VIDEO + "]}")).getVideos().get(0);
        assertEquals("v1", v.getVideoId());
        assertEquals("d", v.getDescription());
        assertEquals(42, v.getViewCount());
    }

    @Test
    public void streamVideoChannel() throws Exception {
        ResultsStreamVideo r = new ResultsStreamVideo(json("{\"hashtags\":[],\"channel\":{\"channel_id\":\"c1\","
                + "\"channel_name\":\"Band\"}}"));
        assertEquals("c1", r.getChannel().getChannelId());
        assertEquals("Band", r.getChannel().getChannelName());
        // Without a channel object, getChannel still returns an object and its id is null. If
        // getChannel returned null here, the test would fail with an exception.
        assertNull(new ResultsStreamVideo(json("{\"hashtags\":[]}")).getChannel().getChannelId());
    }
}
