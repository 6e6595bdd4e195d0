package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.account.model.element.Version;
import com.cyrelin.business.chat.model.BaseModel;

/**
 * Reply of the version check.
 */
public class VersionEntity extends BaseModel {
    private Version data;

    public Version getData() {
        return data;
    }

    public void setData(Version data) {
        this.data = data;
    }
}
