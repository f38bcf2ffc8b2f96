/*
 * Topic post model filled both from server JSON and from a database cursor, keyed by tid. The
 * author and the attachment are @JsonIgnore, so the JSON hook builds them from the raw object. The
 * attachment is also @DbIgnore, so it is kept in attachRaw as a JSON string, and the cursor hook
 * parses that string back. setAttach and the JSON hook keep attach and attachRaw in step.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

@DbCustomFill
@JsonCustomFill
@DbDataPrimaryKey("tid")
public class Topic implements IJsonModel, IDbModel, Serializable {
    public static final int TOPIC_TYPE_FORWORD = 0x7;
    public static final int TOPIC_TYPE_COURSE = 0x33;
    /**
     * TOPIC_TYPE_ALL and TOPIC_TYPE_CIRCLE share the value 9, and TOPIC_SUBTYPE_BEHAVE and
     * TOPIC_SUBTYPE_MATH share 1, so a comparison cannot tell either pair apart.
     */
    public static final int TOPIC_TYPE_ALL    = 0x9;
    public static final int TOPIC_TYPE_NOTIFY = 0x1;
    public static final int TOPIC_TYPE_HOMEWORK = 0x2;
    public static final int TOPIC_TYPE_ACTIVITY = 0x8;
    public static final int TOPIC_TYPE_LIFE = 0x4;
    public static final int TOPIC_TYPE_VOTE = 0x32;
    public static final int TOPIC_TYPE_CIRCLE =0x9;

    public static final int TOPIC_SUBTYPE_SHARE = 0;
    public static final int TOPIC_SUBTYPE_BEHAVE = 1;
    public static final int TOPIC_SUBTYPE_MATH    = 1;
    public static final int TOPIC_SUBTYPE_CHINESE = 2;
    public static final int TOPIC_SUBTYPE_ENGLISH = 3;

    @JsonAlias("topicid")
    public long tid;
    @JsonAlias("subject")
    public int topicSubType;
    public int topicType;
    public String content;
    public String title;
    @JsonAlias("num_praise")
    public int praiseCount;
    @JsonAlias("num_comment")
    public int commentCount;
    @JsonAlias("am_i_like")
    public boolean isMyLike;
    public boolean editable;
    public boolean canComment;
    @DbIgnore
    @JsonIgnore
    public User author;
    @JsonIgnore
    public long authorId;
    @JsonAlias("author_vipLevel")
    public int authorVipLevel;
    @JsonAlias("author_isVip")
    public boolean authorIsVip;
    @JsonAlias("author_vippLevel")
    public int authorVippLevel;
    @JsonAlias("author_isVipp")
    public boolean authorIsVipp;
    public String honorIconUrl;
    @JsonAlias("ts")
    public long createTime;
    @DbIgnore
    @JsonList(itemType = Praise.class)
    public List<Praise> praises;
    @DbIgnore
    @JsonList(itemType = Comment.class)
    public List<Comment> comments;
    @JsonIgnore
    public long groupId;

    @DbIgnore
    @JsonIgnore
    private Attach attach;

    // Serialized form of attach, persisted in the database
    @JsonIgnore
    private String attachRaw;

    public Attach getAttach() {
        return attach;
    }

    /**
     * attach must not be null, since it is serialized at once to keep attachRaw matching the
     * object.
     */
    public void setAttach(Attach attach) {
        this.attach = attach;
        attachRaw = this.attach.toJsonString();
    }

    public boolean recommended;

    public boolean recommendToUpGroup;

    public boolean recommendToGroups;

    public boolean recommendToHomepage;

    public boolean award;

    public int showStyle;

    /**
     * Always replaces author with a new User. A positive author_uid means the author is sent as
     * flat fields; otherwise a nested author object is mapped, and if neither exists author stays
     * an empty User.
     */
    private void onAfterFillJsonModel(JSONObject json) {
        author = new User();
        authorId = json.optLong("author_uid");
        if (authorId > 0) {
            author.uid = authorId;
            author.userName = json.optString("author_username");
            author.icon = json.optString("author_avatar");
        } else {
            JSONObject authorJSON = json.optJSONObject("author");
            if (null != authorJSON) {
                JsonMappingManager.fillModel(author, authorJSON);
            }
        }

        // A single attach object takes priority over the attachs array. An absent or empty array
        // leaves attach as it was.
        JSONObject attachJson = json.optJSONObject("attach");
        if (null != attachJson) {
            attach = new Attach();
            JsonMappingManager.fillModel(attach, attachJson);
        } else {
            JSONArray attachs = json.optJSONArray("attachs");
            if (null != attachs && attachs.length() > 0) {
                attach = Attach.parseForJsonArray(attachs);
            }
        }
        // Refreshing attachRaw here lets the topic be stored and later rebuilt by
        // onAfterFillDbModel.
        if (null != attach) {
            attachRaw = attach.toJsonString();
        }
    }

    private void onAfterFillDbModel(Cursor cursor) {
        if (!TextUtils.isEmpty(attachRaw)) {
            attach = new Attach();
            JsonMappingManager.fillModel(attach, attachRaw);
        }
    }
}
