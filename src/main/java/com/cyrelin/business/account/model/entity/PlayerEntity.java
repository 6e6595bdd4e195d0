/*
 * BaseModel subclass holding a Player payload, read and replaced through a plain getter and
 * setter.
 */
package com.cyrelin.business.account.model.entity;

import com.cyrelin.business.account.model.element.Player;
import com.cyrelin.business.chat.model.BaseModel;

public class PlayerEntity extends BaseModel {

    private Player data;

    public Player getData() {
        return data;
    }

    public void setData(Player data) {
        this.data = data;
    }
}
