/*
 * Version helpers bound to one Context: reading the installed app's version name and comparing two
 * dotted version strings part by part.
 */
package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    private Context context;

    public PackageUtils(Context context) {
        this.context = context;
    }

    /**
     * 当前应用的版本名
     */
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // null when the package info can't be found.
            return null;
        }
    }

    /**
     * 服务器上的版本是否比当前版本新，按每段数字比较
     */
    public boolean isUpgradeVersion(String current, String offered) {
        // split takes a regex, so the dot must be escaped.
        String[] currents = current.split("\\.");
        String[] offereds = offered.split("\\.");
        int length = Math.max(currents.length, offereds.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0. E.g. 1.2 against 1.2.1 compares 0 with 1 at the third part
            // and returns true, and 1.10 beats 1.9 since 10 > 9. A non-numeric part throws
            // NumberFormatException.
            int c = i < currents.length ? Integer.parseInt(currents[i]) : 0;
            int o = i < offereds.length ? Integer.parseInt(offereds[i]) : 0;
            if (o != c) {
                return o > c;
            }
        }
        // Equal versions, e.g. 1.2 and 1.2.0, are not an upgrade.
        return false;
    }
}
