/*
 * Tells whether a package declares a service with exactly the class name target that is exported,
 * enabled and has no permission requirement. Any exception, such as an unknown package or a
 * missing services array, is printed and yields false.
 */
package downloader.ipc.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class ServiceChecker {

    public static boolean hasExportedService(Context c, String pkgName, String target) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SERVICES);
            for (ServiceInfo serviceInfo : info.services) {
                if (serviceInfo.exported) {
                    if (serviceInfo.enabled && serviceInfo.permission == null) {
                        if (serviceInfo.name.equals(target)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
