/*
 * Adds nothing to PrefsUtil; HttpRequester keeps its Last-Modified cache through it.
 */
package com.pelvaren.sdk.net;

import com.pelvaren.sdk.util.PrefsUtil;

public final class HttpUtils extends PrefsUtil {
}
