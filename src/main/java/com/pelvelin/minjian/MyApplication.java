package com.pelvelin.minjian;

/**
 * The name some screens use for the application object; it is the ApiClient.
 */
public class MyApplication extends ApiClient {
}
