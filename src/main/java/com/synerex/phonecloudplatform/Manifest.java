/*
 * Holds the app's custom permission names, for C2D and JPush messages, as string constants.
 */
package com.synerex.phonecloudplatform;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.synerex.phonecloudplatform.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.synerex.phonecloudplatform.permission.JPUSH_MESSAGE";
    }
}
