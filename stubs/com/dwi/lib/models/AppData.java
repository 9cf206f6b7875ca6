// Stand-in for the cross-promotion library's app entry.
package com.dwi.lib.models;

import com.google.gson.annotations.SerializedName;

/** One promoted app: name, icon URL and package name. */
public class AppData {
    @SerializedName("app_name")
    private String appName;
    @SerializedName("app_icon")
    private String appIcon;
    @SerializedName("package_name")
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }
}
