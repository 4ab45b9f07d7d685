/*
 * Builds a video-search result from one parsed JSON object. The constructor reads the duration,
 * the count and the videos array, wrapping each element in a Videos object, and the getters just
 * return the stored fields.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results.search.videos;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultsSearchVideos implements Serializable {
    public static final String ENDPOINT = "https://api.bitchute.com/api/beta/search/videos";

    private final String duration;

    private final int videoCount;

    private final List<Videos> videos;

    public ResultsSearchVideos(JsonObject jsonObject) {
        this.duration = jsonObject.getString("duration");
        // The count is stored as its own field and is never checked against the length of the
        // videos list built below.
        this.videoCount = jsonObject.getInt("video_count");
        List<Videos> videoList = new ArrayList<>();
        for (Object o : jsonObject.getArray("videos")) {
            videoList.add(new Videos((JsonObject) o));
        }
        this.videos = videoList;
    }

    public String getDuration() {
        return duration;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public List<Videos> getVideos() {
        return videos;
    }
}
