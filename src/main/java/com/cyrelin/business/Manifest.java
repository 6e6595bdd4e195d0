/*
 * Holds the name of the app's own RECEIVE_MSG permission string.
 */
package com.cyrelin.business;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.cyrelin.business.permission.RECEIVE_MSG";
    }
}
