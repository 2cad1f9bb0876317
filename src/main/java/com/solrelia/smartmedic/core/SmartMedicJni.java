/*
 * Java side of a native device-integrity checker. It hands database paths and options to the
 * native library, runs root, file and package checks, and exposes callback entry points
 * (callbackEvent, rootCallbackEvent, notifyApkInfo, callbackElfCheckList) that forward results to
 * the registered listeners. A per-instance ReentrantLock serialises most native calls. The root
 * checks wait up to 60 seconds for it, while cancel and cancelCheck try it without waiting and
 * call native code whether or not they got it. Most wrappers catch UnsatisfiedLinkError and return
 * an empty or default value. The cancelled flag, set by stopCallbacks and cleared by each
 * checkAll, makes the event callbacks return 0.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.dalleria.mvaccine.crypto.StringDecoder;
import com.dalleria.mvaccine.crypto.StringDecryptor;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {
    // Callback type
    public static int CB_START    = 0;  // start
    public static int CB_FILE_START  = 1;  // file start
    public static int CB_FILE_END    = 2;  // file end
    public static int CB_END      = 3;  // end
    public static int RT_EXIT_PROC= 1;  // root exit process
    /**
     * These statics are read by checkRootAndReturnPackage when it calls nativeOptionSetup, so
     * setting them affects every instance.
     */
    public static int rooting_DelayExit=0; // root exit delay
    public static int checkSUFile = 0;  // check super user file
    /**
     * Static and shared by all instances. The four-argument and two-argument constructors replace
     * it, and callbackElfCheckList appends to it, so creating one of those instances discards what
     * was collected before.
     */
    public static StringBuilder ElfCheckFile;
    public static SmartMedicJni smartMedicJni;
    /**
     * Per-instance, so two instances do not exclude each other's native calls.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Written by stopCallbacks and checkAll, and read by callbackEvent and rootCallbackEvent.
     */
    boolean cancelled;
    boolean pending;

    // Native methods
    native String nativeCheckRoot();
    native String nativeCheckRoot1(Context con,boolean all);
    native void nativeOptionSetup(Context con,int checkSYS,int Delayexit ,int rooting_DelayExit);
    native int  nativeCheckAll(Context con,boolean bwhite,boolean bext);
    native String nativeCheckRmAllPkg(Context con);

    native void nativeCheckCancel(Context con);
    native String nativeCheckRootAndReturnPackage(Context con, boolean bWhite, String[] pathList);
    native int  nativeGetPkgInfo(Context con);
    native String nativeCheckFile(Context con, String file);
    native String nativeLastDbLog();
    native void nativeSetDbPathReload(Context con,String path,String path2);
    native void nativeStrOptionSetup(Context con,String license,String site,String option1);
    native String nativeGetDetectedPkgInfo(Context con);
    native String nativeGetSpecialPkgInfo(Context con);
    native void nativeReload();
    native int  nativeIsWhiteEmDevice(Context con);
    native String nativeCheckFilePath(Context con, String file,String dir);
    native String nativeGetInstRtApps(Context con);

    public static native byte[] getKeyedHash(byte[] salt, byte[] keypad);
    public static native byte[] getMasterKey();

    // Callbacks
    public interface Callback     { void onEvent(int state,String Msg); void onRootEvent(int state,String Msg);};
    public interface ApkInfoCallback { void onApkInfo(List<String> al);};
    ApkInfoCallback apkInfoCallback;
    Callback       callback;
    Context context;
    /**
     * Set true by a successful loadLibrary and false when the constructor's path setup fails to
     * link.
     */
    public static boolean loaded = false;

    /**
     * Builds two directory paths under the app's files directory and passes them to native code
     * under the lock. If that call fails to link, it loads the library from SmartMedic.libraryPath
     * when that path is non-empty and retries once.
     */
    public SmartMedicJni(Context context, Callback callback, String licensekey, String siteid) {
        this.context  = context;
        this.callback = callback;
        String dbPath;
        ElfCheckFile =new StringBuilder(StringDecryptor.decrypt(""));
        if(SmartMedic.useDbSubdirectory) {
            dbPath =context.getFilesDir().getAbsolutePath()+ StringDecoder.decode("");
        } else {
            dbPath =context.getFilesDir().getAbsolutePath()+ "";
        }
        String dbPath2 =context.getFilesDir().getAbsolutePath()+ "";

        lock.lock();
        try {
             nativeSetDbPathReload(context,dbPath,dbPath2);
        }catch (UnsatisfiedLinkError error) {
            VLog.d(null, error.getMessage());
            loaded = false;
            if(SmartMedic.libraryPath.length() > 0 ) {
                loadLibrary(SmartMedic.libraryPath);
            }
            try {
                nativeSetDbPathReload(context,dbPath,dbPath2);
            }catch (UnsatisfiedLinkError err) {
                VLog.d(null, error.getMessage());
                loaded = false;
            }
        }
        lock.unlock();
    }

    public String lastDbLog() {
        String Msg;
        lock.lock();
        try {
            Msg = nativeLastDbLog();
        }catch (UnsatisfiedLinkError error) {
            Msg=new String("");
        }
        lock.unlock();
        return Msg;
    }

    /**
     * Sets options from Constants and then queries. A result equal, ignoring case, to a fixed
     * decoded string is swapped for a decrypted one, and any other result is returned as is,
     * including null.
     */
    public String getDetectedPkgInfo() {
        String result = new String("");
        try {
            nativeStrOptionSetup(context, Constants.license_key,Constants.site_id,"");
            result = nativeGetDetectedPkgInfo(context);
        }catch (UnsatisfiedLinkError error) {
        }
        if(result!=null && result.equalsIgnoreCase(StringDecoder.decode(""))) {
            return new String(StringDecryptor.decrypt(""));
        } else {
            return result;
        }
    }

    /**
     * Same option setup and substitution rule as getDetectedPkgInfo, for the special-package
     * query.
     */
    public String getSpecialPkgInfo() {
        String result = new String("");
        try {
            nativeStrOptionSetup(context, Constants.license_key,Constants.site_id,"");
            result = nativeGetSpecialPkgInfo(context);
        }catch (UnsatisfiedLinkError error) {
        }
        if(result!=null && result.equalsIgnoreCase(StringDecoder.decode(""))) {
            return StringDecryptor.decrypt("");
        } else {
            return result;
        }
    }

    /**
     * Loads by full file path rather than by library name. On success it records the path in
     * SmartMedic.libraryPath so the constructor can reload from it later; on failure it returns
     * false and leaves loaded unchanged.
     */
    public static boolean loadLibrary(String LibraryPath) {
        boolean ret = false;
        try {
            System.load(LibraryPath);
            loaded = true;
            SmartMedic.libraryPath = LibraryPath;
            VLog.d(StringDecryptor.decrypt(""), StringDecoder.decode(""));
            ret=true;
        }catch(Exception e) {
            VLog.d(StringDecryptor.decrypt(""), e.getMessage());
        }
        catch(UnsatisfiedLinkError e) {
            VLog.d(StringDecoder.decode(""),e.getMessage());
        }
        return ret;
    }

    /**
     * Only stores references: no path setup, no native call, and no reset of ElfCheckFile. It is
     * the only constructor that sets apkInfoCallback, which notifyApkInfo dereferences.
     */
    public SmartMedicJni(Context context, Callback callback, ApkInfoCallback apkCallback) {
        this.context  = context;
        this.callback = callback;
        this.apkInfoCallback = apkCallback;
    }

    /**
     * Runs the four-argument constructor with empty license and site, then replaces ElfCheckFile
     * with a string from StringDecoder instead of StringDecryptor.
     */
    public SmartMedicJni(Context context, Callback callback) {
        this(context, callback, "", "");
        ElfCheckFile =new StringBuilder(StringDecoder.decode(""));
    }

    /**
     * Returns the default string if the lock is not free within 60 seconds. If the
     * package-returning native method is missing, it falls back to nativeCheckRoot1 with bWhite as
     * its flag, and pathList is not used.
     */
    public String checkRootAndReturnPackage(Context con,boolean bWhite, String[] pathList) {
        String result = new String(StringDecryptor.decrypt(""));
        try {
            if (!lock.tryLock(60000, TimeUnit.MILLISECONDS))
                return result;
        }catch (InterruptedException ex) {

        }
        try {
            nativeOptionSetup(con,SmartMedicJni.checkSUFile,SmartMedicJni.rooting_DelayExit,0);
            return nativeCheckRootAndReturnPackage(con, bWhite, pathList);
        }catch (UnsatisfiedLinkError error) {
            try {
                return nativeCheckRoot1(con, bWhite);
            }catch (UnsatisfiedLinkError err) {
                return result;
            }
        } finally {
            // The finally block releases the lock on every return path in the try, including the
            // fallbacks.
            lock.unlock();
        }
    }

    /**
     * Uses the same 60-second lock wait; any exception or link error returns the default string.
     */
    public String checkRoot1(Context con,boolean all) {
        String result = new String(StringDecoder.decode(""));
        try {
            if (!lock.tryLock(60000, TimeUnit.MILLISECONDS))
                return result;
        }catch (InterruptedException ex) {

        }
        try {
            return nativeCheckRoot1(con,all);
        }catch (Exception | UnsatisfiedLinkError e) {
            return result;
        } finally {
            lock.unlock();
        }
    }

    // Public Java Wrappers
    public void checkAll() {
        checkAll(false);
    }

    /**
     * Clears cancelled first so an earlier stopCallbacks does not silence this run. Unlike the
     * root checks it waits for the lock without limit, and it passes false for independent-app
     * detection.
     */
    public void checkAll(boolean bwhite) {
        cancelled=false;
        lock.lock();
        try {
            nativeCheckAll(context,bwhite,false);
        }catch (Exception | UnsatisfiedLinkError e) {
        }
        lock.unlock();
    }

    public void cancelCheck() {
        // tryLock returns at once, so the cancel reaches native code even while another thread
        // holds the lock for a running check. The lock is released only if this call acquired it.
        boolean locked = lock.tryLock();
        try {
            nativeCheckCancel(context);
        }catch (UnsatisfiedLinkError error) {
        }
        if (locked) lock.unlock();
    }

    /**
     * Uses the same 60-second wait; a failure replaces the result with the default string.
     */
    public String checkRoot() {
        String result = new String(StringDecoder.decode(""));
        try {
            if (!lock.tryLock(60000, TimeUnit.MILLISECONDS))
                return result;
        }catch (InterruptedException ex) {

        }
        try {
            result = nativeCheckRoot();
        }catch (Exception | UnsatisfiedLinkError e) {
            result = new String(StringDecoder.decode(""));
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Same as checkAll(boolean) but passes the caller's flag, and it catches only link errors, so
     * other exceptions reach the caller.
     */
    public void checkAll(boolean white,boolean isdetectIndependentApps) {
        cancelled=false;
        lock.lock();
        try {
            nativeCheckAll(context,white,isdetectIndependentApps);
        }catch (UnsatisfiedLinkError e) {
        }
        lock.unlock();
    }

    public int notifyApkInfo(String Msg) {
        List<String> pkgNames = new ArrayList<String>();
        // String.split treats the decoded separator as a regular expression and drops trailing
        // empty strings.
        String p[] = Msg.split(StringDecoder.decode(""));
        for(int i=0;i<p.length;i++)  pkgNames.add(p[i]);
        apkInfoCallback.onApkInfo(pkgNames);
        return 1;
    }

    /**
     * Returns 0 without forwarding once cancelled, and 1 after forwarding; sdkKey is not used.
     */
    public int rootCallbackEvent(int sdkKey, int type, String Msg) {
        if(cancelled) return 0;
        callback.onRootEvent(type, Msg);
        return 1;
    }

    public void callNatvieGetPkgInfo() {
        lock.lock();
        try {
            nativeGetPkgInfo(context);
        }catch (Exception | UnsatisfiedLinkError e) {
        }
        lock.unlock();
    }

    /**
     * Like getDetectedPkgInfo but with a caller-supplied key and site. A matching result is logged
     * and returned as an empty string.
     */
    public String removeAllPkg(String licenseKey,String siteid) {
        String result="";
        try {
            nativeStrOptionSetup(context, licenseKey,siteid,"");
            result =  nativeCheckRmAllPkg(context);
        }catch (UnsatisfiedLinkError error) {
        }
        if(result!=null && result.equalsIgnoreCase(StringDecryptor.decrypt(""))) {
            VLog.d(StringDecoder.decode(""), StringDecryptor.decrypt(""));
            return "";
        } else {
            return result;
        }
    }

    /**
     * Takes no lock, unlike most wrappers.
     */
    public String getInstRtApps() {
        String result = "";
        try {
            result =  nativeGetInstRtApps(context);
        }catch (UnsatisfiedLinkError error) {
            return "";
        }
        return result;
    }

    /**
     * While cancelled, only type 2 with a non-empty Msg is still forwarded, and 0 is returned
     * either way. For example, type 1 is dropped and returns 0, while type 2 with "x" is forwarded
     * and returns 0.
     */
    public int callbackEvent(int sdkKey, int type, String Msg) {
        if(cancelled) {
            if(type==2 && Msg.length() > 0) callback.onEvent(type, Msg);
            return 0;
        }
        callback.onEvent(type, Msg);
        return 1;
    }

    public int callbackElfCheckList(String Msg) {
        // Each call adds a decrypted prefix and then Msg to the shared static builder.
        ElfCheckFile.append(StringDecryptor.decrypt("")+Msg);
        return 1;
    }

    /**
     * Same behaviour as cancelCheck.
     */
    public void cancel() {
        boolean locked = lock.tryLock();
        try {
            nativeCheckCancel(context);
        }catch (UnsatisfiedLinkError error) {
        }
        if (locked) lock.unlock();
    }

    /**
     * Only silences callbacks; stopping native work is what cancel does.
     */
    public void stopCallbacks() {
        cancelled = true;
    }

    public void reload() {
        try {
            nativeReload();
        }catch (UnsatisfiedLinkError error) {

        }
    }

    /**
     * Any value other than 1 means false, including the 0 left by a link error.
     */
    public boolean isWhiteEmDevice() {
        int result = 0;
        try {
            result = nativeIsWhiteEmDevice(context);
        }catch (UnsatisfiedLinkError error) {

        }

        if ( result == 1 ) return true;
        else return false;
    }

    /**
     * Waits for the lock without limit, and a link error returns "".
     */
    public String checkFile(String filePath) {
        lock.lock();
        String result="";
        try {
            result = nativeCheckFile(context, filePath);
        }
        catch ( UnsatisfiedLinkError e ) {
        }
        lock.unlock();
        return  result;
    }

    /**
     * Takes no lock and has no catch, so a missing library throws UnsatisfiedLinkError to the
     * caller.
     */
    public String checkFilePath(String filePath, String dirPath) {
        String result = nativeCheckFilePath(context, filePath, dirPath);
        return result;
    }
}
