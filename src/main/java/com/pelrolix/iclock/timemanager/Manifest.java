/*
 * Holds the package-qualified C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.pelrolix.iclock.timemanager;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.pelrolix.iclock.timemanager.permission.C2D_MESSAGE";
    }
}
