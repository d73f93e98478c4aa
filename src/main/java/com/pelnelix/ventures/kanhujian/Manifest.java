/*
 * Holds a permission name string as a constant for other code to reference.
 */
package com.pelnelix.ventures.kanhujian;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.pelnelix.ventures.simplenew.permission.JPUSH_MESSAGE";
    }
}
