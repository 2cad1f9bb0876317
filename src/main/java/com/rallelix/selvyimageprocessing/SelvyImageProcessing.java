/*
 * Loads the two native libraries used by the image classes, the shared C++ runtime first and then
 * the main library. It also exposes license, expiry and version queries from the main library. One
 * static flag records whether loading succeeded. init and every query call loadLibrary while the
 * flag is false, so a failed load is retried on the next call instead of being final.
 */
package com.rallelix.selvyimageprocessing;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class SelvyImageProcessing {
    private static final String LIBRARY_NAME_SELVY_IMAGE_PROCESSING	= "SelvyImageProcessing";
    private static final String LIBRARY_NAME_GNUSTL_SHARED = "gnustl_shared";
    /**
     * Set true only after both loads succeed. A failure leaves it false, so later calls try again.
     */
    private static boolean mIsLibraryLoadSuccess = false;

    public static void init() {
        if(mIsLibraryLoadSuccess == false) { // library load가 이루어지지 않았다면
            loadLibrary();
        }
    }

    /**
     * Builds "lib<name>.so" paths under the given directory; for example, "/data/x" gives
     * "/data/x/libgnustl_shared.so". If a load has already succeeded it returns true at once
     * without loading again.
     */
    public static boolean loadLibrary(String librarypath) {
        if(mIsLibraryLoadSuccess == false) { // library load가 이루어지지 않았다면
            try {
                System.load(librarypath+"/lib"+LIBRARY_NAME_GNUSTL_SHARED+".so");
                System.load(librarypath+"/lib"+LIBRARY_NAME_SELVY_IMAGE_PROCESSING+".so");
                mIsLibraryLoadSuccess = true;
            }
            catch(UnsatisfiedLinkError e) {
                // Errors are printed and swallowed, so failure shows only through the flag.
                e.printStackTrace();
                mIsLibraryLoadSuccess = false;
            }
            catch (Exception e) {
                e.printStackTrace();
                mIsLibraryLoadSuccess = false;
            }
        }

        return mIsLibraryLoadSuccess;
    }
    private static void loadLibrary() {
        if(mIsLibraryLoadSuccess == false) { // library load가 이루어지지 않았다면
            try {
                System.loadLibrary(LIBRARY_NAME_GNUSTL_SHARED);
                System.loadLibrary(LIBRARY_NAME_SELVY_IMAGE_PROCESSING);
                mIsLibraryLoadSuccess = true;
            }
            catch(UnsatisfiedLinkError e) {
                e.printStackTrace();
                mIsLibraryLoadSuccess = false;
            }
            catch (Exception e) {
                e.printStackTrace();
                mIsLibraryLoadSuccess = false;
            }
        }
    }

    public static boolean isValidLicense(Context context) {
        if(mIsLibraryLoadSuccess == false) { // library load가 이루어지지 않았다면
            loadLibrary();
        }
        // If loading still failed, calling this native method throws UnsatisfiedLinkError to the
        // caller.
        return nIsValidLicense(context);
    }

    public static Date getExpiredDate(Context context) {
        if(mIsLibraryLoadSuccess == false) { // library load가 이루어지지 않았다면
            loadLibrary();
        }
        int[] date = nGetExpiredDate(context);
        // Expects year, month and day. Calendar months start at zero, so a native month of 1
        // becomes index 0, with the time set to midnight.
        if(date != null && date.length == 3) {
            Calendar cal = Calendar.getInstance();
            cal.set(date[0], date[1]-1, date[2], 0, 0, 0);
            return cal.getTime();
        }
        else {
            // Any other result, including null, gives the current time rather than null.
            return new Date();
        }
    }

    public static String getVersion() {
        if(mIsLibraryLoadSuccess == false) { // library load가 이루어지지 않았다면
            loadLibrary();
        }
        return nGetVersion();
    }

    private static native String nGetVersion();

    private static native boolean nIsValidLicense(Context context);
    private static native int[] nGetExpiredDate(Context context);
}
