package com.cyrelin.business.network.networkdata;

import com.cyrelin.business.chat.model.BaseModel;

import java.util.List;

/**
 * Reply of /fairy/explore/users: one page of users of a category.
 */
public class UserDetail extends BaseModel {

    private List<UserDetailData> data;

    public List<UserDetailData> getData() {
        return data;
    }

    public void setData(List<UserDetailData> data) {
        this.data = data;
    }
}
