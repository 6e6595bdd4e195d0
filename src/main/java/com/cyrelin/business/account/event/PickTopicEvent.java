package com.cyrelin.business.account.event;

import java.util.List;

/**
 * Carries the topics picked on TopicsActivity (at most 6) to the profile screens.
 */
public class PickTopicEvent {
    private List<String> topicList;

    public PickTopicEvent(List<String> topicList) {
        this.topicList = topicList;
    }

    public List<String> getTopicList() {
        return topicList;
    }
}
