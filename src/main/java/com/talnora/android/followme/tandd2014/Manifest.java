/*
 * Exposes one permission name as a static string constant, nested under a permission class.
 */
package com.talnora.android.followme.tandd2014;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.talnora.android.followme.tandd2014.permission.C2D_MESSAGE";
    }
}
