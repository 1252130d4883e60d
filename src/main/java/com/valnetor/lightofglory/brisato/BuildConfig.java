package com.valnetor.lightofglory.brisato;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
