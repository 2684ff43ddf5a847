package com.galrovex.ane.hockeyapp;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
