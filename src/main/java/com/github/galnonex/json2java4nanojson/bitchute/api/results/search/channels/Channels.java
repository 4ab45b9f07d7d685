/*
 * Holds one channel entry read from a nanojson object: the constructor copies four string keys
 * into final fields and the getters return them. An instance does not change after it is built,
 * and it serializes as plain strings.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results.search.channels;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;

/**
 * One channel entry of the reply. Every field is set once, in the constructor.
 */
public class Channels implements Serializable {
    private final String channelId;

    private final String channelName;

    private final String description;

    private final String thumbnailUrl;

    /**
     * Key names are snake_case in the JSON and camelCase in the fields.
     */
    public Channels(JsonObject jsonObject) {
        this.channelId = jsonObject.getString("channel_id");
        this.channelName = jsonObject.getString("channel_name");
        this.description = jsonObject.getString("description");
        this.thumbnailUrl = jsonObject.getString("thumbnail_url");
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
