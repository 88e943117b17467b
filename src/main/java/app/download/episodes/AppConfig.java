/*
 * Holds one remote config's values. At construction it also reads the installed app's versionCode
 * from the package manager, through the application instance. Each new object therefore holds the
 * version current when it was built.
 */
package app.download.episodes;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Set;

import watch.allanime.online.InitApplication;

/**
 * The remote config. code 0 marks a config that was read; currentVersion is the installed
 * app's versionCode, to be compared with latestVersion.
 */
public class AppConfig {
    public int code;
    public int currentVersion;
    public int latestVersion;
    public String updateVersion;
    public String versionUrl;
    public String facebookAdId;
    public String startAppAdId;
    public String googlePlayLink;
    public Set<String> urls;
    public String message;

    public AppConfig(int code, int latestVersion, String updateVersion, String versionUrl, String facebookAdId, String startAppAdId, String googlePlayLink, Set<String> urls, String message) {
        this.code = code;
        this.latestVersion = latestVersion;
        this.updateVersion = updateVersion;
        this.versionUrl = versionUrl;
        this.facebookAdId = facebookAdId;
        this.startAppAdId = startAppAdId;
        this.googlePlayLink = googlePlayLink;
        this.urls = urls;
        this.message = message;
        // The version comes from the application's own package, not from the constructor
        // arguments.
        Context context = InitApplication.getInstance();
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, currentVersion keeps its default of 0 and construction still
            // completes.
            e.printStackTrace();
        }
    }
}
