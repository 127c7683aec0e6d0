package com.bravebex.evry;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evryapp.browser";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "evryBrowser";
  public static final int VERSION_CODE = 4190030;
  public static final String VERSION_NAME = "4.19.3c";
  public static final boolean LOGSON = false;
  public static final String API_URL = "https://api.app.example/v2";
  public static final String CACHE_URL = "https://cache.app.example";
  public static final String CRAWLER_SCRIPT_URL = "http://static.app.example/crawler/production/bundle.min.js";
  public static final String BRAVEBEX_FORUM_URL = "http://forum.app.example/";
  public static final String BRAVEBEX_PRIVACY_POLICY_URL = "http://www.app.example/privacy-policy.html";
  public static final String SHARE_URL = "https://share.app.example";
  public static final String SUGGESTIONS_URL = "http://clients1.google.com";
  public static final String SURVEY_URL = "https://docs.google.com/forms/d/SURVEY_FORM_ID";
}
