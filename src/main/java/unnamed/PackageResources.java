/*
 * Resolves resource ids by type and name within the app's own package. It works either statically
 * from a passed context or through an instance that keeps a context and package name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class PackageResources {
    private Context context;
    private String packageName;

    public PackageResources(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public PackageResources(Activity activity) {
        // The activity's application context is stored, not the activity itself.
        this.context = activity.getApplicationContext();
        this.packageName = this.context.getPackageName();
    }

    public static int getResourceIdentifier(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public int findResourceId(String defType, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists.
        return this.context.getResources().getIdentifier(name, defType, this.packageName);
    }
}
