/*
 * Finds certificate files under storage directories, builds RSKSWCertificate objects from them,
 * and narrows the resulting lists. getCertificateList, reached through getGPKICerts, getNPKICerts
 * and getCertificateListfromAppWithGpki, first creates the expected directory tree with initDir.
 * It then either walks per-CA subdirectories through loadCertificatesFromDir or scans the class1
 * and class2 folders through listCertificateFiles. getRootCertificateList and getCACertificateList
 * resolve a storage root, create the default tree, and load one certificate per CA directory name
 * with loadCertificate. The filter methods take such lists and return new lists of the matching
 * entries, keeping the input order.
 */
package com.dalleria.crypto;

import android.content.Context;
import android.os.Environment;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CertificateManager implements CertificateSource
{
    /**
     * Evaluated once, when the class is initialised; getDefaultStorageRoot returns this captured
     * value rather than querying storage again.
     */
    static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();

    /**
     * When isBioPin is true only bio-PIN certificates are kept, and when false only the others, so
     * [A(bio), B(plain)] gives [A] for true and [B] for false. src must not be null, and every
     * element must be an RSKSWCertificate or the cast throws ClassCastException.
     */
    public static ArrayList   FilterByBioPin(Iterable src, boolean isBioPin)
    {
        ArrayList dis = new ArrayList();
        Iterator iterator = src.iterator();
        while (iterator.hasNext()) {
            RSKSWCertificate cert = (RSKSWCertificate) iterator.next();
            if (isBioPin && cert.isBioPin()) {
                dis.add(cert);
                continue;
            }
            // Reached only when the first test failed: with isBioPin true this drops non-bio
            // certificates, and with it false it drops bio certificates.
            if (isBioPin || cert.isBioPin()) continue;
            dis.add(cert);
        }
        return dis;
    }
    
    /**
     * Copies the elements into a new list, casting each one so a foreign element fails here rather
     * than later; a null source gives an empty list instead of an exception.
     */
    public static ArrayList   IterableToList(Iterable src)
    {
        ArrayList dis = new ArrayList();
        if (src == null) {
            return dis;
        }
        Iterator iterator = src.iterator();
        while (iterator.hasNext()) {
            RSKSWCertificate cert = (RSKSWCertificate) iterator.next();
            dis.add(cert);
        }
        return dis;
    }
    
    /**
     * Splits cn into several names and keeps each certificate whose issuer CN equals one of them,
     * ignoring case.
     */
    public static Iterable    cnCertFilter(Iterable src, String cn)
    {
        ArrayList dis = new ArrayList();
        // A null or empty cn gives an empty list here, while the array overload below returns its
        // input unchanged for missing criteria.
        if ("".equals(cn)) {
            return dis;
        }
        if (cn == null) {
            return dis;
        }
        String[] cns = cn.split(SeedDbCipher.decodeString(""));
        // Returns an empty list when splitting leaves no pieces to compare.
        if (cns == null || cns.length == 0) {
            return dis;
        }
        Iterator certIterator = src.iterator();
        while (certIterator.hasNext()) {
            RSKSWCertificate certificate = (RSKSWCertificate) certIterator.next();
            String[] iterator = cns;
            int length = cns.length;
            int n = 0;
            while (n < length) {
                String cnStr = iterator[n];
                // A certificate is added once per matching name, so a name repeated in cn adds the
                // same certificate more than once.
                if (certificate.getIssuerCn().toLowerCase().equals(cnStr.toLowerCase())) {
                    dis.add(certificate);
                }
                ++n;
            }
        }
        return dis;
    }
    
    /**
     * A null or empty cn array returns src itself, the same list object, not a copy; otherwise
     * matching works as in the single-string overload.
     */
    public static ArrayList   cnCertFilter(ArrayList src, String[] cn) throws RSKSWException
    {
        if (cn == null || cn.length == 0) {
            return src;
        }
        ArrayList dis = new ArrayList();
        int i = 0;
        while (i < src.size()) {
            RSKSWCertificate cert = (RSKSWCertificate) src.get(i);
            int j = 0;
            while (j < cn.length) {
                boolean subject = cert.getIssuerCn().toLowerCase().equals(cn[j].toLowerCase());
                if (subject) {
                    dis.add(cert);
                }
                ++j;
            }
            ++i;
        }
        return dis;
    }
    
    /**
     * Keeps certificates whose whole issuer DN string equals one of the given names, ignoring
     * case; the comparison is plain text, so a difference in spacing or attribute order prevents a
     * match.
     */
    public static ArrayList   issuerCertFilter(ArrayList src, String[] issuer)
    {
        if (issuer == null || issuer.length == 0) {
            return src;
        }
        ArrayList dis = new ArrayList();
        Iterator certIterator = src.iterator();
        while (certIterator.hasNext()) {
            RSKSWCertificate cert = (RSKSWCertificate) certIterator.next();
            String[] x500names = issuer;
            int length = issuer.length;
            int n = 0;
            while (n < length) {
                String x500name = x500names[n];
                if (cert.getIssuerDn().toLowerCase().equals(x500name.toLowerCase())) {
                    dis.add(cert);
                }
                ++n;
            }
        }
        return dis;
    }
    
    /**
     * Keeps certificates whose policy OID text equals one of oids, ignoring case; null or empty
     * oids returns src itself.
     */
    public static ArrayList   policyOidCertFilter(ArrayList src, String[] oids)
    {
        if (oids == null || oids.length == 0) {
            return src;
        }
        ArrayList dis = new ArrayList();
        Iterator certIterator = src.iterator();
        while (certIterator.hasNext()) {
            RSKSWCertificate cert = (RSKSWCertificate) certIterator.next();
            String[] objectis = oids;
            int length = oids.length;
            int n = 0;
            while (n < length) {
                String str = objectis[n];
                if (cert.getPolicyOid().toLowerCase().equals(str.toLowerCase())) {
                    dis.add(cert);
                }
                ++n;
            }
        }
        return dis;
    }
    
    public static ArrayList   FilterByExpiredTime(Iterable src)
    {
        ArrayList dis = new ArrayList();
        Iterator iterator = src.iterator();
        while (iterator.hasNext()) {
            RSKSWCertificate cert = (RSKSWCertificate) iterator.next();
            // Keeps certificates for which isExpired() returns zero or more and drops those
            // returning a negative value.
            if (cert.isExpired() > -1) {
                dis.add(cert);
            }
        }
        return dis;
    }
    
    /**
     * Forms the file path by appending a fixed suffix to the directory path and returns null when
     * that file is absent. If reading throws, the stack trace is printed and the constructor
     * receives a null buffer; an RSKSWException from the constructor also yields null.
     */
    private static RSKSWCertificate loadCertificate(String path) {
        final String content_path = path + SeedDbCipher.decodeString("");
        final File file = new File(content_path);
        if (file.exists()) {
            byte[] buf = null;
            try {
                buf = RSKSWUtils.readFile(content_path);
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                return new RSKSWCertificate(buf, path, content_path, "null");
            }
            catch (RSKSWException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
    
    /**
     * Collects every file in path whose name contains a fixed marker, pairing each with a key-data
     * path derived from its name. A missing directory gives an empty Vector, while an existing
     * path whose listing returns null throws. Failures on individual files are swallowed, so those
     * files are simply left out.
     */
    private static Vector listCertificateFiles(String path) throws Exception {
        final File dir = new File(path);
        final Vector certificates = new Vector();
        if (dir.exists()) {
            final String[] certnames = dir.list();
            if (certnames == null) {
                throw new Exception();
            }
            final int count = certnames.length;
            for (int i = 0; i < count; ++i) {
                if (certnames[i].indexOf(SeedDbCipher.decodeString("")) != -1) {
                    final String cert_path = path + DerReader.decodeString("") + certnames[i];
                    // String.replace changes every occurrence of the marker in the full path, not
                    // only the one in the file name.
                    final String keydata_path = cert_path.replace(SeedDbCipher.decodeString(""), DerReader.decodeString(""));
                    try {
                        final byte[] blob = RSKSWUtils.readFile(cert_path);
                        certificates.addElement(new RSKSWCertificate(blob, path, cert_path, keydata_path));
                    }
                    catch (Exception ex) {}
                }
            }
        }
        return certificates;
    }
    
    /**
     * A fresh array on each call, so callers cannot change a shared list; its order decides the
     * order of loaded certificates.
     */
    private static String[] caDirectoryNames() {
        return new String[] { "KISA", "yessign", "SignKorea", "KICA", "CrossCert", "TradeSign", "" };
    }
    
    /**
     * Returns null rather than an empty list when the directory is missing or empty, and callers
     * test for that. For each subdirectory it reads one file inside it, keeping the certificate
     * only when isValidFormat and isInIssuerPath both hold. An RSKSWException skips that entry
     * after logging, while an IOException from reading leaves the method.
     */
    private static List loadCertificatesFromDir(String path) throws IOException {
        final File dir = new File(path);
        final String[] list = dir.list();
        if (list == null || list.length == 0) {
            return null;
        }
        final List certlist = new ArrayList();
        for (final String caDirName : list) {
            if (new File(path + DerReader.decodeString("") + caDirName).isDirectory()) {
                final String certpath = path + SeedDbCipher.decodeString("") + caDirName + DerReader.decodeString("");
                if (new File(certpath).exists()) {
                    byte[] blob = null;
                    try {
                        blob = RSKSWUtils.readFile(certpath);
                        // An empty or null file is skipped without building a certificate.
                        if (blob != null && blob.length != 0) {
                            final RSKSWCertificate certificate = new RSKSWCertificate(blob, path + SeedDbCipher.decodeString("") + caDirName + DerReader.decodeString(""));
                            if (!certificate.isValidFormat() || !certificate.isInIssuerPath()) {
                                continue;
                            }
                            certlist.add(certificate);
                        }
                    }
                    catch (RSKSWException e) {
                        RSKSWLog.printStackTrace(e);
                    }
                }
            }
        }
        return certlist;
    }
    
    /**
     * Delegates with a fixed default directory.
     */
    public static String getAbsolutePath(final String type, final Context context) {
        return getAbsolutePath(type, DerReader.decodeString(""), context);
    }
    
    /**
     * Makes dir start and end with fixed marker strings, then prefixes it with the external
     * storage root when type equals a fixed marker and with the application's data directory
     * otherwise.
     */
    public static String getAbsolutePath(final String type, String dir, final Context context) {
        if (!dir.endsWith(DerReader.decodeString(""))) {
            dir += SeedDbCipher.decodeString("");
        }
        if (!dir.startsWith(DerReader.decodeString(""))) {
            dir = SeedDbCipher.decodeString("") + dir;
        }
        String certpath = "";
        if (!DerReader.decodeString("").equals(type)) {
            certpath = context.getApplicationInfo().dataDir;
        }
        else {
            certpath = Environment.getExternalStorageDirectory().getPath();
        }
        return certpath + dir;
    }
    
    /**
     * Creates the directory tree under dataDir: a base folder, one folder per CA directory name,
     * and the Certificate, class1 and class2 folders. The exists checks make repeated calls
     * harmless; the result of mkdirs is ignored, so a failed creation shows up later only as
     * missing directories or empty results.
     */
    public static void initDir(String dataDir, final Context context) {
        File dir = new File(dataDir + DerReader.decodeString("") + "");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String[] certs = caDirectoryNames();
        final int length = certs.length;
        int i = 0;
        while (i < length) {
            final String Cert = certs[i];
            dir = new File(dataDir + SeedDbCipher.decodeString("") + "" + DerReader.decodeString("") + Cert);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            ++i;
        }
        dir = new File(dataDir + SeedDbCipher.decodeString("") + "");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(dataDir + DerReader.decodeString("") + "" + SeedDbCipher.decodeString("") + "Certificate");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String _DIR = dataDir + DerReader.decodeString("") + "" + SeedDbCipher.decodeString("") + "Certificate" + DerReader.decodeString("") + "class1";
        dir = new File(_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        _DIR = dataDir + SeedDbCipher.decodeString("") + "" + DerReader.decodeString("") + "Certificate" + SeedDbCipher.decodeString("") + "class2";
        dir = new File(_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * For each base path in nsPath, in order, ensures the directory tree and gathers certificates
     * into one list. nsPath must hold Strings, since the loops cast it unchecked. A type matching
     * neither branch gives an empty list.
     */
    public static Iterable getCertificateList(final Context context, final ArrayList nsPath, final String type) throws RSKSWException, IOException {
        List certlist = new ArrayList();
        if (type.equals("")) {
            for (String path : (ArrayList<String>) nsPath) {
                initDir(path, context);
                for (String caDirName : caDirectoryNames()) {
                    String certpath = path + type + DerReader.decodeString("") + caDirName + SeedDbCipher.decodeString("");
                    // When the first certificate path is absent, a USER subfolder under the same
                    // CA directory is tried instead.
                    if (!new File(certpath).exists()) {
                        certpath = path + type + DerReader.decodeString("") + caDirName + SeedDbCipher.decodeString("") + "USER" + DerReader.decodeString("");
                    }
                    // Null here means the directory was missing or empty, and it adds nothing.
                    List r = loadCertificatesFromDir(certpath);
                    if (r != null) {
                        for (RSKSWCertificate rskswCertificate : (List<RSKSWCertificate>) r) {
                            certlist.add(rskswCertificate);
                        }
                    }
                }
            }
        }
        else if (type.equals("")) {
            for (String path : (ArrayList<String>) nsPath) {
                initDir(path, context);
                // An exception from either scan abandons the rest of that base path, so a failure
                // on class2 also skips class1; the loop then goes on with the next path.
                try {
                    List r2 = listCertificateFiles(path + SeedDbCipher.decodeString("") + type + DerReader.decodeString("") + "Certificate" + SeedDbCipher.decodeString("") + "class2");
                    if (r2 != null) {
                        for (RSKSWCertificate rskswCertificate : (List<RSKSWCertificate>) r2) {
                            if (rskswCertificate.isValidFormat()) {
                                certlist.add(rskswCertificate);
                            }
                        }
                    }
                    r2 = listCertificateFiles(path + DerReader.decodeString("") + type + SeedDbCipher.decodeString("") + "Certificate" + DerReader.decodeString("") + "class1");
                    if (r2 != null) {
                        for (RSKSWCertificate rskswCertificate : (List<RSKSWCertificate>) r2) {
                            if (rskswCertificate.isValidFormat()) {
                                certlist.add(rskswCertificate);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    new ArrayList();
                }
            }
        }
        return certlist;
    }
    
    /**
     * Builds a single base path from a fixed storage type and the given package name, then runs
     * the GPKI lookup on it.
     */
    public static Iterable getCertificateListfromAppWithGpki(final Context context, final String packageName) throws RSKSWException, IOException {
        final ArrayList nsPath = new ArrayList();
        nsPath.add(getAbsolutePath(SeedDbCipher.decodeString(""), context) + packageName);
        return getGPKICerts(context, nsPath);
    }
    
    public static Iterable getGPKICerts(final Context context, final ArrayList nsPath) throws RSKSWException, IOException {
        return getCertificateList(context, nsPath, "");
    }
    
    public static Iterable getNPKICerts(final Context context, final ArrayList nsPath) throws RSKSWException, IOException {
        return getCertificateList(context, nsPath, "");
    }
    
    /**
     * Concatenates the parts, inserting a separator before each part unless the text built so far
     * already ends with one; the first part is therefore preceded by a separator as well.
     */
    private static String joinPath(final String... pathParts) {
        String path = "";
        for (final String p : pathParts) {
            if (!path.endsWith(SeedDbCipher.decodeString(""))) {
                path += DerReader.decodeString("");
            }
            path += p;
        }
        return path;
    }
    
    private static boolean isExternalStorageMounted() {
        final String sState = Environment.getExternalStorageState();
        // Compares the platform's storage state with a fixed string; any other state counts as not
        // mounted.
        if (sState.equals(SeedDbCipher.decodeString(""))) {
            return true;
        }
        return false;
    }
    
    /**
     * Uses the external storage root captured at class initialisation when mounted, otherwise the
     * application's data directory.
     */
    public static String getDefaultStorageRoot(final Context context) {
        if (isExternalStorageMounted()) {
            return joinPath(CertificateManager.SDCARD_ROOT);
        }
        return context.getApplicationInfo().dataDir;
    }
    
    private static void initDefaultDirs(final Context context) {
        initDir(getDefaultStorageRoot(context), context);
    }
    
    /**
     * Ensures the default directories exist, then tries one certificate per CA directory name
     * under the storage root; names with no certificate file are skipped, so the list may be
     * empty.
     */
    public static ArrayList getRootCertificateList(final Context context) {
        final ArrayList natRoot = new ArrayList();
        final String sdcard_root = getDefaultStorageRoot(context);
        initDefaultDirs(context);
        final String START_DIR = joinPath(sdcard_root, "");
        final String[] list = caDirectoryNames();
        for (String caDirName : list) {
            caDirName = START_DIR + caDirName;
            final RSKSWCertificate cert = loadCertificate(caDirName);
            if (cert != null) {
                natRoot.add(cert);
            }
        }
        return natRoot;
    }
    
    /**
     * Performs the same steps as getRootCertificateList, collecting one certificate per CA
     * directory name that holds a readable file.
     */
    public static ArrayList getCACertificateList(final Context context) {
        final ArrayList natCa = new ArrayList();
        final String sdcard_root = getDefaultStorageRoot(context);
        initDefaultDirs(context);
        final String START_DIR = joinPath(sdcard_root, "");
        final String[] list = caDirectoryNames();
        for (String caDir : list) {
            caDir = START_DIR + caDir;
            final RSKSWCertificate cert = loadCertificate(caDir);
            if (cert != null) {
                natCa.add(cert);
            }
        }
        return natCa;
    }
}
