/*
 * BaseModel subclass that wraps a FairyOption payload in its data field. The plain getter and
 * setter read and replace it, and it is null until set.
 */
package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.account.model.element.FairyOption;
import com.cyrelin.business.chat.model.BaseModel;

/**
 * Description:     选边界面的实体对象
 */
public class FairyOptionEntity extends BaseModel {
    private FairyOption data;

    public FairyOption getData() {
        return data;
    }

    public void setData(FairyOption data) {
        this.data = data;
    }
}
