package com.network.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.expatlounge.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ifm";
  public static final int VERSION_CODE = 2000038;
  public static final String VERSION_NAME = "3.1.6";
  public static final String DEFAULT_URL = ".expatlounge.example/";
  public static final String LOGIN_URL = "option=com_jbackend&action=post&module=comprofiler&resource=login&appcode=1&platform=android&api_key=YOUR_API_KEY&usermail";
  public static final String LOGIN_SUCCESS_URL = "";
  public static final String PUSHER_REGISTER_URL = "https://push.expatlounge.example/api/pushers/register";
  public static final String DONATE_URL = "https://donate.expatlounge.example/";
  public static final String REGISTER_URL = ".expatlounge.example/app-registration-only";
  public static final String NEWS_URL = "https://blog.expatlounge.example/";
  public static final String FORGOT_PASSWORD_URL = ".expatlounge.example/cb-forgot-login";
  public static final String PUSH_SETTINGS_URL = ".expatlounge.example/push-notifications-settings";
  public static final String STANDARD_LOGIN_URL = "";
  public static final String LOGIN_OR_REGISTER_URL = "login_or_register_url";
}
