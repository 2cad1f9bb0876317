package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds the browser whose Custom Tabs service CustomTabsManager binds.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /** The default browser if it offers Custom Tabs, else the first browser that does; null when none does. */
    public static String getCustomTabsPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo preferred = pm.resolveActivity(view, 0);
        String defaultPackage = preferred == null ? null : preferred.activityInfo.packageName;
        List<ResolveInfo> browsers = pm.queryIntentActivities(view, 0);
        String first = null;
        for (ResolveInfo info : browsers) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) == null) continue;
            if (info.activityInfo.packageName.equals(defaultPackage)) return defaultPackage;
            if (first == null) first = info.activityInfo.packageName;
        }
        return first;
    }
}
