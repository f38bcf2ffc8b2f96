// Stands in for the Heytap push SDK's DataMessage: a pushed message with its content.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
