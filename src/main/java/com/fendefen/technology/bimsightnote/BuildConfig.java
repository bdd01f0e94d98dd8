package com.fendefen.technology.bimsightnote;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
