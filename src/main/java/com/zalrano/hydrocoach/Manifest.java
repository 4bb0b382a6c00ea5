/*
 * Permission name constants, grouped in a nested class, so code can refer to these permission
 * strings by field name instead of repeating the literals.
 */
package com.zalrano.hydrocoach;

public final class Manifest {

    public static final class permission {

        public static final String ACCESS_DATA = "com.zalrano.hydrocoach.freeversiondata.ACCESS_DATA";
        public static final String C2D_MESSAGE = "com.zalrano.hydrocoach.pro.permission.C2D_MESSAGE";
        public static final String ACCESS_DB = "com.zalrano.hydrocoach.provider.ACCESS_DB";
    }
}
