/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.zenvirix.avinash.loadsheddingnepal;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.zenvirix.avinash.loadsheddingnepal.permission.C2D_MESSAGE";
    }
}
