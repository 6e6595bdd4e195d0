/*
 * Empty subclass through which CacheStore calls PrefsUtil's static preference helpers.
 */
package com.pelvaren.sdk.device;

import com.pelvaren.sdk.util.PrefsUtil;

public final class AppCache extends PrefsUtil { }
