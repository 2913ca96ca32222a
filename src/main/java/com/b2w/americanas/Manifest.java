/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant so code can refer to it.
 */
package com.b2w.americanas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.b2w.americanas.permission.C2D_MESSAGE";
    }
}
