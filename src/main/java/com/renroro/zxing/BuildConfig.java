package com.renroro.zxing;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
