package com.cyrelin.business.network.networkdata;

import com.cyrelin.business.chat.model.BaseModel;

/**
 * The plain {"status", "message"} reply, the same as BaseModel.
 */
public class NetDataBase extends BaseModel {
}
