package com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.video;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;

/**
 * The channel of a video. Every field is set once, in the constructor; when the reply has no
 * "channel" object the constructor gets null and every field stays null.
 */
public class Channel implements Serializable {
    private final String channelId;

    private final String channelName;

    public Channel(JsonObject jsonObject) {
        this.channelId = jsonObject == null ? null : jsonObject.getString("channel_id");
        this.channelName = jsonObject == null ? null : jsonObject.getString("channel_name");
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
