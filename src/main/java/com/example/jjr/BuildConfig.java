package com.example.jjr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
