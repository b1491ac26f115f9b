package com.polites.android;

public final class Manifest {
    public final static class permission {
        /**
         * Permission name for C2D messages, bound to the ru.pelraro.sport package.
         */
        public static final java.lang.String C2D_MESSAGE="ru.pelraro.sport.permission.C2D_MESSAGE";
    }
}
