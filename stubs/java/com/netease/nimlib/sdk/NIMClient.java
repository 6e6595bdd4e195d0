/*
 * Stand-in for NIMClient of the NetEase NIM SDK (not served here): hands out the SDK's services;
 * the app uses only AuthService.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;

public class NIMClient {

    private static final AuthService authService = new AuthService() {
        @Override
        public void logout() {
            // Nothing in the app logs in to NIM, so there is no session to end.
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == AuthService.class) {
            return (T) authService;
        }
        throw new IllegalArgumentException("no NIM service " + service.getName());
    }
}
