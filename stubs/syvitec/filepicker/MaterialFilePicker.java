// Stand-in for the MaterialFilePicker library's builder (syvitec.filepicker.MaterialFilePicker; not
// served): it picks files through the platform's own document picker, copies each chosen file whose
// name passes the filter into the app's cache, and hands the plugin the result it expects: the copies'
// paths in the "result_file_path" extra, under the request code given.
package syvitec.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.apache.cordova.CordovaPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;
    private boolean multiChoose;
    private Pattern filter;
    private String path;
    private int maxCount = Integer.MAX_VALUE;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withMultiChooseMode(boolean multiChoose) {
        this.multiChoose = multiChoose;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withPath(String path) {
        this.path = path;
        return this;
    }

    public MaterialFilePicker withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public void start(CordovaPlugin plugin) {
        ComponentActivity host = (ComponentActivity) activity;
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        String key = "MaterialFilePicker#" + System.identityHashCode(this);
        if (multiChoose) {
            ActivityResultLauncher<String[]> launcher = host.getActivityResultRegistry().register(key,
                    new ActivityResultContracts.OpenMultipleDocuments(), uris -> {
                        holder[0].unregister();
                        deliver(plugin, uris);
                    });
            holder[0] = launcher;
            launcher.launch(new String[]{"*/*"});
        } else {
            ActivityResultLauncher<String[]> launcher = host.getActivityResultRegistry().register(key,
                    new ActivityResultContracts.OpenDocument(), uri -> {
                        holder[0].unregister();
                        deliver(plugin, uri == null ? Collections.emptyList() : Collections.singletonList(uri));
                    });
            holder[0] = launcher;
            launcher.launch(new String[]{"*/*"});
        }
    }

    private void deliver(CordovaPlugin plugin, List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            plugin.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        List<String> paths = new ArrayList<>();
        File dir = new File(activity.getCacheDir(), "picked");
        dir.mkdirs();
        for (Uri uri : uris) {
            if (paths.size() >= maxCount) break;
            String name = displayName(uri);
            if (filter != null && !filter.matcher(name).matches()) continue;
            File copy = new File(dir, name);
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                paths.add(copy.getAbsolutePath());
            } catch (Exception e) {
                // an unreadable document is left out
            }
        }
        Intent result = new Intent().putExtra("result_file_path", paths.toArray(new String[0]));
        plugin.onActivityResult(requestCode, Activity.RESULT_OK, result);
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            // falls back to the Uri's last segment
        }
        String last = uri.getLastPathSegment();
        return last == null ? "file" : new File(last).getName();
    }
}
