package com.pelvelin.minjian;

/**
 * The application class the manifest registers; keeps the instance for static access.
 */
public final class MyApplication_ extends MyApplication {

    private static MyApplication INSTANCE_;

    public static MyApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }
}
