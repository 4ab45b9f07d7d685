/*
 * Maps one parsed JSON video response onto a flat set of final fields, all filled in the
 * constructor from snake_case keys and read back through getters. Strings and the view count are
 * stored as read, the nested channel object is passed on to a Channel object, and the hashtags
 * array is copied into a list of strings. Nothing is computed or cross-checked here beyond the
 * type conversions that nanojson's getters perform.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.video;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultsStreamVideo implements Serializable {
    public static final String ENDPOINT = "https://api.bitchute.com/api/beta9/video";

    private final String categoryId;

    private final Channel channel;

    private final String datePublished;

    private final String description;

    private final String duration;

    private final List<String> hashtags;

    private final boolean isDiscussable;

    private final boolean isDisliked;

    private final boolean isLiked;

    private final String profileId;

    private final String rumbleId;

    private final String sensitivityId;

    private final boolean showAdverts;

    private final boolean showComments;

    private final boolean showRantrave;

    private final String stateId;

    private final String thumbnailUrl;

    private final String videoId;

    private final String videoName;

    private final int viewCount;

    public ResultsStreamVideo(JsonObject jsonObject) {
        // Ids such as this one are kept as the strings sent and are not parsed into numbers.
        this.categoryId = jsonObject.getString("category_id");
        // The whole nested channel object goes to Channel's constructor, so Channel decides which
        // of its keys are read.
        this.channel = new Channel(jsonObject.getObject("channel"));
        // The publish date stays a raw string; no date parsing or format check happens here.
        this.datePublished = jsonObject.getString("date_published");
        this.description = jsonObject.getString("description");
        this.duration = jsonObject.getString("duration");
        List<String> hashtagList = new ArrayList<>();
        // the JSON array holds plain objects; each element is expected to be a string
        for (String s : (Iterable<String>) (Iterable) jsonObject.getArray("hashtags")) {
            // A non-string element fails with ClassCastException when the loop assigns it to s,
            // before this add runs, so one bad hashtag aborts construction.
            hashtagList.add(s);
        }
        this.hashtags = hashtagList;
        // A key that is missing or not a boolean reads as false.
        this.isDiscussable = jsonObject.getBoolean("is_discussable");
        // is_disliked and is_liked are read independently, so nothing here stops both from being
        // true at once.
        this.isDisliked = jsonObject.getBoolean("is_disliked");
        this.isLiked = jsonObject.getBoolean("is_liked");
        this.profileId = jsonObject.getString("profile_id");
        this.rumbleId = jsonObject.getString("rumble_id");
        this.sensitivityId = jsonObject.getString("sensitivity_id");
        this.showAdverts = jsonObject.getBoolean("show_adverts");
        this.showComments = jsonObject.getBoolean("show_comments");
        this.showRantrave = jsonObject.getBoolean("show_rantrave");
        this.stateId = jsonObject.getString("state_id");
        this.thumbnailUrl = jsonObject.getString("thumbnail_url");
        this.videoId = jsonObject.getString("video_id");
        this.videoName = jsonObject.getString("video_name");
        // Held in a Java int, so the view count is exact only while it fits in 32 bits.
        this.viewCount = jsonObject.getInt("view_count");
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Returns the list built in the constructor, not a copy; the order and any duplicates from the
     * JSON array are kept.
     */
    public List<String> getHashtags() {
        return hashtags;
    }

    public boolean isIsDiscussable() {
        return isDiscussable;
    }

    public boolean isIsDisliked() {
        return isDisliked;
    }

    public boolean isIsLiked() {
        return isLiked;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getRumbleId() {
        return rumbleId;
    }

    public String getSensitivityId() {
        return sensitivityId;
    }

    public boolean isShowAdverts() {
        return showAdverts;
    }

    public boolean isShowComments() {
        return showComments;
    }

    public boolean isShowRantrave() {
        return showRantrave;
    }

    public String getStateId() {
        return stateId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public int getViewCount() {
        return viewCount;
    }
}
