package com.welnoto.ischool.mvp.module.sendTopic;

/**
 * Presenter of the new post composer; it reports to its view.
 */
public class SendTopicPresenterImpl {
    private final SendTopicContract.SendTopicView mView;

    public SendTopicPresenterImpl(SendTopicContract.SendTopicView view) {
        mView = view;
    }
}
