/*
 * BaseModel subclass carrying a Register payload as its data field. getData returns null until
 * setData has been called.
 */
package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.account.model.element.Register;
import com.cyrelin.business.chat.model.BaseModel;

/**
 * Description:     本对象存储的数据用于注册界面，内容为该用户在服务器上拥有的一些信息
 */
public class RegisterEntity extends BaseModel {
    private Register data;

    public Register getData() {
        return data;
    }

    public void setData(Register data) {
        this.data = data;
    }
}
