/*
 * Stand-in for AuthService of the NetEase NIM SDK (not served here): the NIM login session.
 */
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    void logout();
}
