/*
 * Builds a channel-search result from one parsed JSON object. The constructor reads the channel
 * count, the duration and the channels array in a single pass, wrapping each array element in a
 * Channels object. The getters then return those stored values.
 */
package com.github.galnonex.json2java4nanojson.bitchute.api.results.search.channels;

import com.grack.nanojson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultsSearchChannels implements Serializable {
    public static final String ENDPOINT = "https://api.bitchute.com/api/beta/search/channels";

    private final int channelCount;

    private final List<Channels> channels;

    private final String duration;

    public ResultsSearchChannels(JsonObject jsonObject) {
        this.channelCount = jsonObject.getInt("channel_count");
        List<Channels> channelList = new ArrayList<>();
        // Elements keep their array order; an element that is not a JSON object makes the cast
        // throw ClassCastException and aborts construction.
        for (Object o : jsonObject.getArray("channels")) {
            channelList.add(new Channels((JsonObject) o));
        }
        this.channels = channelList;
        this.duration = jsonObject.getString("duration");
    }

    public int getChannelCount() {
        return channelCount;
    }

    public List<Channels> getChannels() {
        return channels;
    }

    public String getDuration() {
        return duration;
    }
}
