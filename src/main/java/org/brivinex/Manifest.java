/*
 * Declares the app's custom cloud-messaging permission name as a constant.
 */
package org.brivinex;

public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud messaging
         */
        public static final String C2D_MESSAGE = "org.brivinex.permission.C2D_MESSAGE";
    }
}
