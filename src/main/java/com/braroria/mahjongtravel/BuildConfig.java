package com.braroria.mahjongtravel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.braroria.mahjongtravel";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "universal";
  public final static int VERSION_CODE = 26;
  public final static String VERSION_NAME = "1.10";
}
