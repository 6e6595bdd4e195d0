/*
 * Wraps a RegisterInfo payload in a BaseModel subclass. Both accessors work on the one data field,
 * which stays null until set.
 */
package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.account.model.element.RegisterInfo;
import com.cyrelin.business.chat.model.BaseModel;

public class RegisterInfoEntity extends BaseModel {
    private RegisterInfo data;

    public RegisterInfo getData() {
        return data;
    }

    public void setData(RegisterInfo data) {
        this.data = data;
    }
}
