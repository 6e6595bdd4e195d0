package com.cyrelin.business.network.networkdata;

import com.cyrelin.business.account.model.element.AvatarEntity;

/**
 * Reply of /profile/albums: data is the URL of the stored photo.
 */
public class UploadPhotos extends AvatarEntity {
}
