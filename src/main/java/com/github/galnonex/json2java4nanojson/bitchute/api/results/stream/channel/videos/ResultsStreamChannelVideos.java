/*
 * Wraps the videos array of one parsed JSON response into a list of Videos objects, built once in
 * the constructor and returned by the getter.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.channel.videos;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultsStreamChannelVideos implements Serializable {
    public static final String ENDPOINT = "https://api.bitchute.com/api/beta/channel/videos";

    private final List<Videos> videos;

    public ResultsStreamChannelVideos(JsonObject jsonObject) {
        List<Videos> videoList = new ArrayList<>();
        for (Object o : jsonObject.getArray("videos")) {
            videoList.add(new Videos((JsonObject) o));
        }
        this.videos = videoList;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it are seen
     * by later callers.
     */
    public List<Videos> getVideos() {
        return videos;
    }
}
