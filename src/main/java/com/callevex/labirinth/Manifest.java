package com.callevex.labirinth;

public final class Manifest {
    /** Permission name to register for GCM messages. */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.callevex.labirinth.permission.C2D_MESSAGE";
    }
}
