package com.dorbevia.vscrm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
