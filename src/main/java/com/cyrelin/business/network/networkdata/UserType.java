package com.cyrelin.business.network.networkdata;

import com.cyrelin.business.chat.model.BaseModel;

import java.util.List;

/**
 * Reply of /fairy/explore/categories: one entry per explore tab.
 */
public class UserType extends BaseModel {

    private List<UserTypeData> data;

    public List<UserTypeData> getData() {
        return data;
    }

    public void setData(List<UserTypeData> data) {
        this.data = data;
    }
}
