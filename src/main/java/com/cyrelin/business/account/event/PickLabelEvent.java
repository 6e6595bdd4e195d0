package com.cyrelin.business.account.event;

import java.util.List;

/**
 * Carries the labels picked on LabelActivity (at most 3) to the profile screens.
 */
public class PickLabelEvent {
    private List<String> labelList;

    public PickLabelEvent(List<String> labelList) {
        this.labelList = labelList;
    }

    public List<String> getLabelList() {
        return labelList;
    }
}
