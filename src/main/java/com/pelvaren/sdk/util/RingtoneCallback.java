package com.pelvaren.sdk.util;

/**
 * RingtonePlayer的回调接口
 */
public interface RingtoneCallback {
}
