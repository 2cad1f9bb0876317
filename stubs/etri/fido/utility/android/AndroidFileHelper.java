// Stand-in for the ETRI FIDO library's etri.fido.utility.android.AndroidFileHelper: reads and writes
// files under the external storage directory.
package etri.fido.utility.android;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class AndroidFileHelper {
    private AndroidFileHelper() {
    }

    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static byte[] inputSDFile(String name) {
        try {
            return Files.readAllBytes(file(name).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String readSDFile(String name, String charsetName) {
        byte[] data = inputSDFile(name);
        try {
            return data == null ? null : new String(data, charsetName);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeSDFile(String text, String name, String charsetName) {
        try {
            return outputSDFile(text.getBytes(charsetName), name);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean outputSDFile(byte[] data, String name) {
        try {
            File f = file(name);
            File dir = f.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Files.write(f.toPath(), data);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
