package com.google.sample.castcompanionlibrary;

public final class BuildConfig {
}
