/*
 * Reports whether a package with one exact name is installed and the platform lists
 * com.android.vending as its installer. The check scans every installed application, and an absent
 * package or a null installer gives false. One shared instance keeps the PackageManager from the
 * first context it gets.
 */
package com.valsavo.contacttiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class LicenceChecker {

    private static LicenceChecker instance;
    private PackageManager packageManager;

    public static LicenceChecker getInstance(Context context) {
        if (instance == null)
            instance = new LicenceChecker(context);
        return instance;
    }

    private LicenceChecker(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public boolean isKeyInstalled() {
        List<ApplicationInfo> allApps = packageManager
                .getInstalledApplications(0);
        for (ApplicationInfo installedInfo : allApps) {
            String packageName = installedInfo.packageName;
            if ("com.oh1.unlocker".equals(packageName)) {
                String installerPackageName = packageManager
                        .getInstallerPackageName(packageName);
                if (installerPackageName != null
                        && installerPackageName.equals("com.android.vending")) {

                    return true;
                }
            }
        }
        return false;
    }
}
