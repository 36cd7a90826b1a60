/*
 * Holds the name of the custom C2D_MESSAGE permission as a constant.
 */
package com.gardelin.free.compassdirection;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gardelin.free.compassdirection.permission.C2D_MESSAGE";
    }
}
