package com.cyrelin.business.util;

/**
 * Where the app's servers are. The API base URL comes from the Java system property
 * "business.api.url", so a run points it at its server; without it the loopback default is used.
 */
public class DebugUtil {

    public static final String API_URL_PROPERTY = "business.api.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8080";

    /** ULink developer secret handed to ULSService.init. */
    public static String ULINK_APP_ID = "YOUR_ULINK_APP_ID";

    /**
     * The base URL without a trailing slash; paths such as "/account/login" are appended.
     */
    public static String getUrl() {
        return System.getProperty(API_URL_PROPERTY, DEFAULT_URL);
    }
}
