/*
 * Decodes a four-byte protobuf Extras message, checks that its verbatim flag reads true, and
 * checks that re-encoding gives back the same bytes and an equal message.
 */
package org.schabi.newpipe.extractor.services.youtube.search.filter.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtrasTest {
    @Test
    public void roundTripKeepsUnknownFields() throws Exception {
        byte[] bytes = {0x08, 0x01, 0x10, 0x05}; // verbatim = true, then unknown field 2 = 5
        Extras extras = Extras.ADAPTER.decode(bytes);
        assertEquals(Boolean.TRUE, extras.verbatim);
        assertArrayEquals(bytes, Extras.ADAPTER.encode(extras));
        assertEquals(extras, Extras.ADAPTER.decode(Extras.ADAPTER.encode(extras)));
    }
}
