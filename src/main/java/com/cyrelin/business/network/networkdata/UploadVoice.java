package com.cyrelin.business.network.networkdata;

import com.cyrelin.business.account.model.element.AvatarEntity;

/**
 * Reply of /fairy/voice: data is the URL of the stored voice file.
 */
public class UploadVoice extends AvatarEntity {
}
