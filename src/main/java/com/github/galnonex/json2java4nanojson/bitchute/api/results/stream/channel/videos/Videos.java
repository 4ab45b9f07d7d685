package com.github.galnonex.json2java4nanojson.bitchute.api.results.stream.channel.videos;

import com.grack.nanojson.JsonObject;

/**
 * One video entry of the reply: the same fields as a video search hit.
 */
public class Videos extends com.github.galnonex.json2java4nanojson.bitchute.api.results.search.videos.Videos {
    public Videos(JsonObject jsonObject) {
        super(jsonObject);
    }
}
