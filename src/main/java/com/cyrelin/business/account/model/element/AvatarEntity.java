package com.cyrelin.business.account.model.element;

import com.cyrelin.business.chat.model.BaseModel;

/**
 * Reply of an upload: data is the URL of the stored file. UploadPhotos and UploadVoice are this
 * same reply.
 */
public class AvatarEntity extends BaseModel {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
