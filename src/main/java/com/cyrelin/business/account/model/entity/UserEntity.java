package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.chat.model.BaseModel;

/**
 * Reply of /account/login.
 */
public class UserEntity extends BaseModel {
    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
