// Stands in for the Xiaomi push SDK's MiPushMessage: a pushed message as the receiver reads it.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    /**
     * Nothing sets these fields, so every getter gives null, 0 or false, and getExtra gives an
     * empty map.
     */
    private int messageType, passThrough, notifyType;
    private boolean notified;
    private String messageId, alias, topic, content, description, title;
    private final Map<String, String> extra = new HashMap<>();

    public int getMessageType() {
        return messageType;
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public boolean isNotified() {
        return notified;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
