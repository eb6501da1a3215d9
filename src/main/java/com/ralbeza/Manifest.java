package com.ralbeza;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name matching the package prefix "com.ralbeza".
         */
        public static final String C2D_MESSAGE = "com.ralbeza.permission.C2D_MESSAGE";
    }
}
