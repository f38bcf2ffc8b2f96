/*
 * Parses a JSON array of mixed attachments with Attach.parseForJsonArray, which sorts the entries
 * into lists by type. It then round-trips the result through toJsonString and
 * JsonMappingManager.fillModel into a fresh Attach. The array has two images, one audio, one
 * forward and one entry of another type; it has no video, so videos stays null.
 */
package com.welnoto.ischool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welnoto.ischool.net.json.JsonMappingManager;

import org.json.JSONArray;
import org.junit.Test;

public class AttachV2Test {

    private static final String ATTACHES = "[{\"type\":\"image\",\"url\":\"i1\",\"width\":4,\"height\":3},"
            + "{\"type\":\"audio\",\"url\":\"a1\",\"duration\":75},{\"type\":\"image\",\"url\":\"i2\"},"
            + "{\"type\":\"forward\",\"title\":\"t\",\"uri\":\"ischool://page/x\"},{\"type\":\"other\"}]";

    @Test
    public void attachesAreSortedByTypeAndSurviveTheStoredForm() throws Exception {
        Attach attach = Attach.parseForJsonArray(new JSONArray(ATTACHES));
        assertEquals(2, attach.images.size());
        assertEquals(75, attach.audios.get(0).duration);
        assertNull(attach.videos);

        // Topic keeps attachRaw in its row and fills a new Attach from it
        Attach stored = new Attach();
        // Every per-type list, its order and its field values must survive this string form.
        JsonMappingManager.fillModel(stored, attach.toJsonString());
        assertEquals("i2", stored.images.get(1).url);
        assertEquals(4, stored.images.get(0).width);
        assertEquals("a1", stored.audios.get(0).url);
        assertEquals("ischool://page/x", stored.forwards.get(0).uri);
    }
}
