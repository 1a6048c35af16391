package com.example.carloan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
