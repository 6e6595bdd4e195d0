package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.chat.model.BaseModel;
import java.util.List;

/**
 * Reply of /fairy/tags: the labels to pick from.
 */
public class LabelEntity extends BaseModel {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
