/*
 * Holds one video entry read from a nanojson object: the constructor copies seven keys into final
 * fields and the getters return them unchanged. The stream channel video entry subclasses it and
 * adds nothing, so both replies share this mapping.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results.search.videos;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;

/**
 * One video entry of the reply. Every field is set once, in the constructor.
 */
public class Videos implements Serializable {
    private final String videoId;

    private final String videoName;

    private final String description;

    /**
     * Duration and publish date stay as the reply's text; nothing here parses them.
     */
    private final String duration;

    private final String thumbnailUrl;

    private final int viewCount;

    private final String datePublished;

    public Videos(JsonObject jsonObject) {
        this.videoId = jsonObject.getString("video_id");
        this.videoName = jsonObject.getString("video_name");
        this.description = jsonObject.getString("description");
        this.duration = jsonObject.getString("duration");
        this.thumbnailUrl = jsonObject.getString("thumbnail_url");
        // This is the only non-string field: view_count is read with getInt, and every other key
        // with getString.
        this.viewCount = jsonObject.getInt("view_count");
        this.datePublished = jsonObject.getString("date_published");
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getDatePublished() {
        return datePublished;
    }
}
