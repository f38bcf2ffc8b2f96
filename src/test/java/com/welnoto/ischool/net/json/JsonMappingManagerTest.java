/*
 * Checks that JsonMappingManager fills a TopicV2 from a JSON string, builds the nested User and
 * its groupsIdentity list, and lets a private hook fill the ignored attach field. It then writes
 * that User back with toJson and reads the result into a fresh User, so writing and reading must
 * agree on key names.
 */
package com.welnoto.ischool.net.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.User;

import org.json.JSONObject;
import org.junit.Test;

public class JsonMappingManagerTest {

    @Test
    public void fillsByAliasListsNestedModelsAndCustomHook() {
        TopicV2 topic = new TopicV2();
        // The keys differ from the field names: topictype goes to topicType, username to userName
        // and avatar to icon, and the id arrives as the string "7" but must read as the int 7.
        JsonMappingManager.fillModel(topic, "{\"id\":\"7\",\"topictype\":2,\"isIPraised\":1,\"content\":\"c\","
                + "\"author\":{\"uid\":3,\"username\":\"Ann\",\"avatar\":\"a.png\",\"gender\":1,"
                + "\"groupsIdentity\":[{\"gid\":9,\"nickName\":\"Class 1\"}]},"
                + "\"attaches\":[{\"type\":\"image\",\"url\":\"i1\"}]}");
        assertEquals(7, topic.id);
        // The test thus fixes TOPIC_TYPE_HOMEWORK at the value 2 and User.GENDER_MALE at 1.
        assertEquals(TopicV2.TOPIC_TYPE_HOMEWORK, topic.topicType);
        // isIPraised arrives as the number 1 and must read as true.
        assertTrue(topic.isIPraised);
        assertEquals("Ann", topic.author.userName);
        assertEquals("a.png", topic.author.icon);
        assertEquals(User.GENDER_MALE, topic.author.gender);
        assertEquals("Class 1", topic.author.groupsIdentity.get(0).nickName);
        // attach is @JsonIgnore: only the private onAfterFillJsonModel hook sets it
        assertEquals("i1", topic.getAttach().images.get(0).url);

        // back to JSON under the first alias, and read again
        JSONObject json = JsonMappingManager.toJson(topic.author);
        assertEquals("Ann", json.optString("userName"));
        User again = new User();
        // Reading the written JSON restores the nested list's gid and the icon.
        JsonMappingManager.fillModel(again, json);
        assertEquals(9, again.groupsIdentity.get(0).gid);
        assertEquals("a.png", again.icon);
    }
}
