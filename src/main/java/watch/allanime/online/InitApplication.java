package watch.allanime.online;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application. It keeps the night-mode choice in the "settings" preferences, where
 * MainActivity reads it on every start.
 */
public class InitApplication extends Application {
    public static InitApplication instance;
    public SharedPreferences settings;

    public static InitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = getSharedPreferences("settings", MODE_PRIVATE);
    }

    public boolean isNightMode() {
        return settings.getBoolean("night_mode", false);
    }

    public void setNightMode(boolean isNightMode) {
        settings.edit().putBoolean("night_mode", isNightMode).apply();
    }
}
