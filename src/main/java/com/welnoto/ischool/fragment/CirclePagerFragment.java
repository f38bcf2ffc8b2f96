/*
 * Builds and sends the local broadcasts the detail screen uses to report praise, comment and
 * delete changes on a circle item back to the pager page. Each public sender differs only in its
 * action string, and all of them go through one helper that attaches the same three extras.
 */
package com.welnoto.ischool.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.welnoto.ischool.util.BroadcastUtil;

/**
 * The class-circle pager page. The detail screen tells it of praise, comment and delete changes
 * through these local broadcasts (extras: position, topic id, whether the detail came from a pager).
 */
public class CirclePagerFragment extends Fragment {
    public static final String ACTION_ADD_PRAISE = "com.welnoto.ischool.fragment.CirclePagerFragment.ADD_PRAISE";
    public static final String ACTION_DELETE_PRAISE = "com.welnoto.ischool.fragment.CirclePagerFragment.DELETE_PRAISE";
    public static final String ACTION_ADD_COMMENT = "com.welnoto.ischool.fragment.CirclePagerFragment.ADD_COMMENT";
    public static final String ACTION_DELETE_ITEM = "com.welnoto.ischool.fragment.CirclePagerFragment.DELETE_ITEM";
    /**
     * Receivers read the position, topic id and from-pager flag back with these keys, so the keys
     * must stay in step with the putExtra calls in send.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_FROM_PAGER = "from_circle_pager";

    public static void sendAddPriseBrocast(int position, long topicId, boolean fromCirclePager) {
        send(ACTION_ADD_PRAISE, position, topicId, fromCirclePager);
    }

    public static void sendDeletePriseBrocast(int position, long topicId, boolean fromCirclePager) {
        send(ACTION_DELETE_PRAISE, position, topicId, fromCirclePager);
    }

    public static void sendAddCommentBrocast(int position, long topicId, boolean fromCirclePager) {
        send(ACTION_ADD_COMMENT, position, topicId, fromCirclePager);
    }

    public static void sendDeleteItemBrocast(int position, long topicId, boolean fromCirclePager) {
        send(ACTION_DELETE_ITEM, position, topicId, fromCirclePager);
    }

    private static void send(String action, int position, long topicId, boolean fromCirclePager) {
        // The action alone tells receivers which change happened; the intent carries no other
        // marker.
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_FROM_PAGER, fromCirclePager);
        // Delivery goes through BroadcastUtil rather than a direct sendBroadcast call.
        BroadcastUtil.sendBroadcast(intent);
    }
}
