/*
 * Keeps key pairs (modulus, random value and, when present, totient) in a static registry keyed
 * first by an identifier and then by version string, and tracks the highest version per identifier
 * beside it. Pairs enter the registry through load, which reads an index file and then each
 * numbered version file, decrypting each with a key derived from the local host address. They also
 * enter through update, which parses a packed byte buffer. install re-encrypts a
 * password-protected packed file under that host key so that load can read it later.
 * getFromVersion, getLastVersion, getSize and update assume load has already created the registry
 * entries for the identifier.
 */
package dravetra.crypto;

import dravetra.util.Convert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RSA_KeyPair {
    public static final int MIN_BITS = 512;
    
    /**
     * Registry key used whenever a caller passes a null user_id; versionFile and readKeyPair still
     * receive the original null, so no per-user directory is added for it.
     */
    private static final String defaultId = "__UNQUALIFIED_KEYPAIR__";
    /**
     * Used only as the byte length of the array that divisor is built from.
     */
    private static final int digestLength = 160;
    
    /**
     * Identifier to (version number as decimal string to pair); because keys are strings, every
     * lookup goes through String.valueOf.
     */
    private static Map<String, Map<String, RSA_KeyPair>> profilesByIdentifier = new HashMap<>();
    /**
     * Identifier to highest known version; load sets it from the index file and update raises it,
     * and getFromVersion resolves -1 to this value.
     */
    private static Map<String, Integer> versionsByIdentifier = new HashMap<>();

    private static BigInteger divisor = null;
    
    /**
     * Expected bit length checked by initWithPrimes; a parsed pair sets it from the modulus only
     * when a totient is present, otherwise it stays 0.
     */
    private int     bitSize = 0;
    private BigInteger  modulus = null;
    private BigInteger  random = null;
    /**
     * Null when the packed form carried no totient; invModP, pHash and pHash_a all need it.
     */
    private BigInteger  totient = null;
    private short   version = 0;
    
    static {
        // Builds divisor once as the unsigned big-endian value of a 160-byte array whose first
        // byte is 8 and whose other bytes are zero; pDivQ and pModQ divide by it and dExpQpR uses
        // it as an exponent.
        byte[] num = new byte[digestLength];
        
        num[0] = 8;
        for (int i = 1; i < digestLength; i++) num[i] = 0;
        divisor = new BigInteger(1, num);
    }
    
    public RSA_KeyPair(int nbits) {
        bitSize = nbits;
    }

    /**
     * Parses the layout toByteArray writes: two big-endian version bytes, a length byte holding
     * modulus length minus 64, the modulus, a length byte with the plain random length, the random
     * value, then optionally a totient length byte (minus 64) and the totient. The totient is read
     * only when bytes remain; e.g. a 64-byte modulus and 20-byte random use 2+1+64+1+20 = 88
     * bytes, so len 88 gives no totient and anything longer does.
     */
    private RSA_KeyPair(byte[] buf, int offs, int len) throws IllegalArgumentException {

        byte[]  sbuf = null;
        int     slen = 0;
        int     modlen = 0;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(buf, offs, len);
        
        try {
            int b1, b2;
            
            b1 = bais.read() & 0xff;
            b2 = bais.read() & 0xff;
            // read version
            version = (short)((b1 << 8) | b2);

            // read modulus
            slen = (bais.read() & 0xff) + 64;
            // Kept apart because slen is reused for the random length before the remaining-bytes
            // test.
            modlen = slen;
            sbuf = new byte[slen];
            bais.read(sbuf, 0, slen);
            modulus = Convert.bytes2BigInteger(sbuf);
            // read random
            slen = (bais.read() & 0xff);
            sbuf = new byte[slen];
            bais.read(sbuf, 0, slen);
            random = Convert.bytes2BigInteger(sbuf);
            
            //   2 bytes (version)
            // + 1 byte (modulus length)
            // + modulus length
            // + 1 byte (random length)
            // + random length
            // < buffer length ?
            if (2 + 1 + modlen + 1 + slen < len) {
                // read totient
                slen = (bais.read() & 0xff) + 64;
                sbuf = new byte[slen];
                bais.read(sbuf, 0, slen);
                totient = Convert.bytes2BigInteger(sbuf);
                
                // check bit length
                if ((bitSize = modulus.bitLength()) != totient.bitLength()) 
                    throw new IllegalArgumentException("keypair bit length");
            }
        } finally {
            try {
                bais.close();
            } catch (Exception e) { ; }
        }
    }
    
    private static File versionFile(int ver) throws NullPointerException, IOException {
        return versionFile(null, ver);
    }
    
    /**
     * Builds a version-file path from an environment value, fixed path parts, an optional user_id
     * directory and the version number. Returns null when the value equals "remotehost", in which
     * case load returns null. requireNonNull throws when the environment lookup returns null.
     */
    private static File versionFile(String user_id, int ver) throws NullPointerException, IOException {
        String              fname = null;
        
        File f;
        
        String serverRole = System.getenv("");
        Objects.requireNonNull(serverRole, "");
        
        if ("remotehost".equals(serverRole)) {
            f = null;
        } else {
            fname = serverRole;
            
            fname += File.separator;
            fname += new String(new byte[] {});
            fname += File.separator;
            fname += "1";
            fname += File.separator;
            
            if (user_id != null) {
                fname += user_id;
                fname += File.separator;
                
                // Creates the per-user directory on first use so install can write into it; mkdir
                // creates only this last level.
                f = new File(fname);
                if (!f.exists()) f.mkdir();
            }
            
            // Version -1 names the index entry that load reads; any other version appends its
            // decimal number.
            if (ver == -1)  
                fname += "";
            else
                fname += String.valueOf(ver);
            f = new File(fname);
        }
        
        return f;
    }
    
    /**
     * Key for the files install writes and readKeyPair reads, taken as a SHA-1 digest whose final
     * input is the local host address text, so both sides must run where that address is the same.
     */
    private static byte[] hostKey() throws IOException, NoSuchAlgorithmException {
        Sha1    hasher = new Sha1();
        byte[]  ssb = {};
        byte[]  sli = {};
        byte[]  sba = InetAddress.getLocalHost().getHostAddress().getBytes();
        
        hasher.update(ssb, 0, 16);
        hasher.update(sli, 0, 16);
        hasher.update(sba, 0, sba.length);

        return hasher.digest();
    }
    
    private static RSA_KeyPair readKeyPair(int version) throws IOException, NoSuchAlgorithmException {
        return readKeyPair(null, version);
    }
    
    /**
     * Same hex-decode, trim and decrypt steps as install, but keyed by the host key and parsed
     * straight into a pair.
     */
    private static RSA_KeyPair readKeyPair(String user_id, int version) throws IOException, NoSuchAlgorithmException {
        RandomAccessFile    raf = new RandomAccessFile(versionFile(user_id, version), "");
        byte[]              hexArray = new byte[(int)raf.length()];     
        int                 i = hexArray.length - 1;
            
        raf.readFully(hexArray, 0, hexArray.length);
        raf.close();
        // strip trailing whitespace
        while (i >= 0 && hexArray[i] <= ' ') i--;
        // i becomes the count of bytes to keep; e.g. "ab12\n" (length 5) stops at index 3, giving
        // 4.
        i++;
        
        byte[]  toRead = Convert.unhexify(new String(hexArray, 0, i));
        Seed    seed = new Seed(hostKey());
        byte[]  bufPlus = new byte[toRead.length];          
        int     plusLen = seed.decrypt(toRead, 0, toRead.length, bufPlus, 0);
        
        return new RSA_KeyPair(bufPlus, 0, plusLen);
    }
    
    public static RSA_KeyPair getFromVersion(int version) throws NullPointerException {
        return getFromVersion(null, version);
    }
    
    /**
     * Version -1 means the latest known version. Versions above the maximum or below -1 throw
     * NullPointerException, and an in-range version that was never stored, or failed to load,
     * returns null. Unboxing the stored maximum throws when load has never run for the identifier.
     */
    public static RSA_KeyPair getFromVersion(String user_id, int version) throws NullPointerException {
        if (user_id == null) user_id = defaultId;
        
        Map<String, RSA_KeyPair>    profilesForIdentifier = profilesByIdentifier.get(user_id);
        
        int maxVersion = versionsByIdentifier.get(user_id);
        
        if (version > maxVersion) 
            throw new NullPointerException("keypair version: " + (version + "> " + maxVersion));
        if (version < -1) 
            throw new NullPointerException("keypair version: " + (version + "< " + -1));
        // e.g. with maxVersion 3, both -1 and 3 look up the key "3".
        return profilesForIdentifier.get(version == -1 ? String.valueOf(maxVersion) : String.valueOf(version));
    }
    
    public static int getLastVersion() {
        return getLastVersion(null);
    }
    
    public static int getLastVersion(String user_id) {
        if (user_id == null) user_id = defaultId;
        
        return versionsByIdentifier.get(user_id);
    }
    
    public static int getSize() {
        return getSize(null);
    }
    
    /**
     * Counts the stored versions for the identifier; it is not a bit size.
     */
    public static int getSize(String user_id) {
        if (user_id == null) user_id = defaultId;
        
        return profilesByIdentifier.get(user_id).size();
    }
    
    public static void install(String packedFileName, String password) throws IOException, NoSuchAlgorithmException {
        install(null, packedFileName, password);
    }
     
    /**
     * Decrypts a hex-encoded packed file with the password, takes the version from its first two
     * bytes, and writes the same plaintext, re-encrypted under the host key and hex-encoded, to
     * that version's file, replacing any earlier one. It touches neither the in-memory registry
     * nor the index file that load reads.
     */
    public static void install(String user_id, String packedFileName, String password) throws IOException, NoSuchAlgorithmException {
        RandomAccessFile raf = new RandomAccessFile(packedFileName, "");
        byte[] hexArray = new byte[(int)raf.length()];      
        int i = hexArray.length - 1;
        
        raf.readFully(hexArray, 0, hexArray.length);
        raf.close();
        // strip trailing whitespace
        while (i >= 0 && hexArray[i] <= ' ') i--;
        i++;
        
        byte[]  toRead = Convert.unhexify(new String(hexArray, 0, i));
        Seed    seed = new Seed(password.getBytes());
        byte[]  bufPlus = new byte[toRead.length];          
        int     plusLen = seed.decrypt(toRead, 0, toRead.length, bufPlus, 0);
        // Checked before the version bytes are read, because a -1 length is treated as a failed
        // decrypt.
        if (plusLen == -1) throw new IOException("keypair install decrypt");
        // Big-endian; e.g. bytes 0x00 0x05 give version 5.
        int     version = ((bufPlus[0] & 0xff) << 8) | (bufPlus[1] & 0xff);
        
        // use host key to encrypt packed keypair data 
        seed = new Seed(hostKey());
        byte[] newData = seed.encrypt(bufPlus, 0, plusLen);
        File f = versionFile(user_id, version);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(Convert.hexify(newData).getBytes());
        fos.close();
    }
    
    public static RSA_KeyPair load() throws IOException, NoSuchAlgorithmException, NullPointerException {
        return load(null);
    }
    
    /**
     * Creates empty registry entries for the identifier if needed, reads the latest version number
     * from the index file, then decrypts each version file from that number down to 1; version 0
     * is never read. A failure on the latest file throws, while older files that fail are skipped
     * and later read back as null. When versionFile yields null, it returns null after creating
     * the entries, so the getters then see a maximum of 0.
     */
    public static RSA_KeyPair load(String user_id) throws IOException, NoSuchAlgorithmException, NullPointerException {
        String identifier = (user_id == null) ? defaultId : user_id;
        
        Map<String, RSA_KeyPair> profilesForIdentifier = profilesByIdentifier.get(identifier);
        
        // init profiles
        if (profilesForIdentifier == null) {
            profilesForIdentifier = new HashMap<>();
            profilesByIdentifier.put(identifier, profilesForIdentifier);
        }
        
        Integer idVersion = versionsByIdentifier.get(identifier);
        
        // init versions
        if (idVersion == null) {
            idVersion = new Integer(0);
            versionsByIdentifier.put(identifier, idVersion);
        }
        
        File f = versionFile(user_id, -1);
        if (f == null) return null;
            
        BufferedReader br = new BufferedReader(new FileReader(f));
        // Only the first line is used; it is trimmed, and a missing or non-numeric line throws.
        int lastVersion = Integer.parseInt(br.readLine().trim());
        
        // Replaces the stored maximum even if update had raised it higher.
        idVersion = new Integer(lastVersion);
        versionsByIdentifier.put(identifier, idVersion);
        
        br.close();

        profilesForIdentifier.put(String.valueOf(lastVersion), readKeyPair(user_id, lastVersion));
        for (int i = lastVersion - 1; i > 0; i--) {
            try {
                profilesForIdentifier.put(String.valueOf(i), readKeyPair(user_id, i));
            } catch (Exception e) { ; }
        }
        // Returns the pair just stored under lastVersion.
        return getFromVersion(user_id, -1);
    }
    
    /**
     * Reads a password-protected packed file into a new pair without touching the registry, the
     * host key or any version file.
     */
    public static RSA_KeyPair load(String packedFileName, String password) throws IOException, NoSuchAlgorithmException {
        RandomAccessFile    raf = new RandomAccessFile(packedFileName, "");
        byte[]              hexArray = new byte[(int)raf.length()]; 
        int                 i = hexArray.length - 1;
        
        raf.readFully(hexArray, 0, hexArray.length);
        raf.close();
        // strip trailing whitespace
        while (i >= 0 && hexArray[i] <= ' ') i--;
        i++;
        
        byte[]  toRead = Convert.unhexify(new String(hexArray, 0, i));
        Seed    seed = new Seed(password.getBytes());
        byte[]  bufPlus = new byte[toRead.length];          
        int     plusLen = seed.decrypt(toRead, 0, toRead.length, bufPlus, 0);
        
        if (plusLen == -1) throw new IOException("keypair load decrypt");
        return new RSA_KeyPair(bufPlus, 0, plusLen);
    }
    
    public static RSA_KeyPair update(byte[] buf, int offs, int len) throws IllegalArgumentException {
        return update(null, buf, offs, len);
    }
    
    /**
     * Parses a buffer and stores the pair under its own version, replacing any pair with that
     * number and raising the maximum when the version is higher. For example, with maximum 2, a
     * buffer carrying version 4 makes getFromVersion(-1) return it. Nothing is written to disk.
     */
    public static RSA_KeyPair update(String user_id, byte[] buf, int offs, int len) throws IllegalArgumentException {
        if (user_id == null) user_id = defaultId;

        Map<String, RSA_KeyPair>    profilesForIdentifier = profilesByIdentifier.get(user_id);
        Integer                 idVersion = versionsByIdentifier.get(user_id);
        
        RSA_KeyPair kp = new RSA_KeyPair(buf, offs, len);
        
        short version = kp.version();
        
        if (version > idVersion) {
            idVersion = new Integer(version);
            versionsByIdentifier.put(user_id, idVersion);
        }
        profilesForIdentifier.put(String.valueOf(version), kp);             
        return kp;
    }

    public BigInteger N() {
        return modulus;
    }

    public BigInteger R() {
        return random;
    }
    
    /**
     * Computes (p^divisor mod N) * (q^e mod N) mod N; the final modPow with exponent 1 only
     * reduces the product into [0, N).
     */
    public BigInteger dExpQpR(BigInteger p, BigInteger q, BigInteger e) {
        return p.modPow(divisor, modulus).multiply(q.modPow(e, modulus)).modPow(BigInteger.ONE, modulus);
    }

    /**
     * Requires the bitSize given to the public constructor to equal the bit length of both p*q and
     * (p-1)(q-1). modulus is assigned before the first check, so a failed check leaves it set.
     * Finally fills random with fresh SecureRandom bytes.
     */
    public void initWithPrimes(BigInteger p, BigInteger q) throws IllegalArgumentException {
        // p and q must be different
        if (p.equals(q)) throw new IllegalArgumentException("keypair same primes");

        modulus = p.multiply(q);
        if (bitSize != modulus.bitLength()) throw new IllegalArgumentException("keypair N bits");
        
        BigInteger p_1 = p.subtract(BigInteger.ONE); // p-1
        BigInteger q_1 = q.subtract(BigInteger.ONE); // q-1
        totient = p_1.multiply(q_1); // totient
        
        if (bitSize != totient.bitLength()) throw new IllegalArgumentException("keypair P bits");
        
        SecureRandom sr = new SecureRandom();
        // N's bit length divided by 32, in bytes; e.g. a 1024-bit N gives 1024>>3 = 128, then >>2
        // = 32 bytes, so random has at most 256 bits.
        byte[] buf = new byte[(modulus.bitLength() >> 3) >> 2];
        
        sr.nextBytes(buf);
        
        // Signum 1 reads the bytes as unsigned, so random is never negative.
        random = new BigInteger(1, buf); 
    }
    
    /**
     * Inverse modulo the totient; BigInteger throws ArithmeticException when value shares a factor
     * with it.
     */
    public BigInteger invModP(BigInteger value) {
         return value.modInverse(totient);
    }
    
    public int nbits() {
        return bitSize;
    }
    
    /**
     * (value1 - value2) / divisor, with BigInteger.divide truncating toward zero.
     */
    public BigInteger pDivQ(BigInteger value1, BigInteger value2) {
        return value1.subtract(value2).divide(divisor);
    }
    
    /**
     * Returns (2*MD5(id)+1)^-1 * (2*id*R+1)^-1 mod totient, where id is the user_id's bytes read
     * as an integer. The 2x+1 form makes each factor odd, which an inverse needs, since (p-1)(q-1)
     * is even for odd primes. A factor that still shares a factor with the totient makes
     * modInverse throw ArithmeticException.
     */
    public BigInteger pHash(String user_id) throws NoSuchAlgorithmException, NullPointerException {
        Objects.requireNonNull(user_id, "keypair phash id");

        Md5 md5 = new Md5();
        byte[] md5_user_id;
        BigInteger mod_inv_with_R, ret;

        md5.update(user_id.getBytes());
        md5_user_id = md5.digest();
            
        mod_inv_with_R = Convert.bytes2BigInteger(md5_user_id).multiply(BigInteger.valueOf(2)).add(BigInteger.ONE).modInverse(totient);
        ret = Convert.bytes2BigInteger(user_id.getBytes()).multiply(BigInteger.valueOf(2)).multiply(random).add(BigInteger.ONE).modInverse(totient);
        return ret.multiply(mod_inv_with_R).mod(totient);
    }

    /**
     * Same as pHash but without R in the second factor, so it depends only on the totient and
     * user_id.
     */
    public BigInteger pHash_a(String user_id) throws NoSuchAlgorithmException, NullPointerException {
        Objects.requireNonNull(user_id, "keypair phash_a id");

        Md5 md5 = new Md5();
        byte[] md5_user_id;
        BigInteger mod_inv, ret;

        md5.update(user_id.getBytes());
        md5_user_id = md5.digest();

        mod_inv = Convert.bytes2BigInteger(md5_user_id).multiply(BigInteger.valueOf(2)).add(BigInteger.ONE).modInverse(totient);
        ret = Convert.bytes2BigInteger(user_id.getBytes()).multiply(BigInteger.valueOf(2)).add(BigInteger.ONE).modInverse(totient);
        return ret.multiply(mod_inv).mod(totient);
    }
    
    /**
     * Always in [0, divisor), since BigInteger.mod never returns a negative value.
     */
    public BigInteger pModQ(BigInteger value) {
        return value.mod(divisor);
    }

    /**
     * Writes the layout the private constructor reads, appending the totient only when present so
     * the reader can detect it from the remaining length. Length bytes keep only 8 bits, so the
     * modulus and totient must encode to 64..319 bytes and random to at most 255 bytes to
     * round-trip.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            // write version
            baos.write((version >> 8) & 0xff);
            baos.write((version >> 0) & 0xff);
            
            // write modulus
            byte[] sbuf = modulus.toByteArray();
            int     slen = sbuf.length;
            // e.g. a 1024-bit modulus encodes to 129 bytes including its sign byte and is written
            // as 65; the reader adds 64 back.
            baos.write((slen - 64) & 0xff);
            baos.write(sbuf, 0, sbuf.length);
            // write random
            sbuf = random.toByteArray();
            slen = sbuf.length;
            baos.write(slen & 0xff);
            baos.write(sbuf, 0, sbuf.length);
            // write totient
            if (totient != null) {
                sbuf = totient.toByteArray();
                slen = sbuf.length;
                baos.write((slen - 64) & 0xff);
                baos.write(sbuf, 0, sbuf.length);
            }
            
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (Exception e) {;}
        }
    }
    
    public short version() {
        return version;
    }

    /**
     * Sets the version and returns the new value.
     */
    public short version(short version) {
        return this.version = version; 
    }
}
