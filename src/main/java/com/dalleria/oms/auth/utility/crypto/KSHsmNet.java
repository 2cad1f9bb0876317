/*
 * A client for a remote key and signing service reached over a socket connection. Every request
 * goes out through writeFrame as a three-byte header (type byte plus 16-bit big-endian length)
 * followed by the body, and every answer comes back through readFrame on the shared transport2.
 * exchange, countInactive and countAfterCheck call ensureConnected first, which opens the
 * connection lazily and runs the init request. getPaddedUserId, storeData, buildHeader and
 * processFile write to transport2 directly, so a connection must already be open. Request bodies
 * and response parsing come from inherited methods, which leave results in inherited fields (mode,
 * messageType, certificates, signature, serverRandom, headerData) that the getters and
 * readTextSafely later read.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.oms.asm.storage.PayloadRecord;
import com.dalleria.oms.support.ErrorText;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSHsmNet extends HsmChannel implements Parcelable {
    private String host;
    private int port;
    /**
     * Null until handshake or ensureConnected opens it; close sets it back to null, so the next
     * one of those calls reconnects.
     */
    private ServerConnection transport2 = null;
    /**
     * Set only by ensureConnected, and true only when its second init request returns status 1;
     * close clears it.
     */
    private boolean initialized;
    /**
     * Filename recorded by processFile, only on its mode 0x1 branch.
     */
    private String target;
    public boolean ready;
    private CertInfo channel;
    /**
     * Each constructor overwrites this, so it refers to the most recently constructed object.
     */
    static KSHsmNet instance;
    private static final String empty = "";
    /**
     * Parcelable factory; writeToParcel writes nothing, so the creator has no written fields to
     * read back.
     */
    public static final Creator<KSHsmNet> CREATOR = new KSHsmNetCreator();

    /**
     * Leaves the connection closed and uninitialized; the first networked call opens it.
     */
    public KSHsmNet(String host, int port, Context context) {
        super(context);
        this.host = host;
        this.port = port;
        initialized = false;
        instance = this;
    }

    /**
     * Same as the other constructor, but passes a file path to the HsmChannel constructor.
     */
    public KSHsmNet(String host, int port, String filepath, Context context) {
        super(filepath, context);
        this.host = host;
        this.port = port;
        initialized = false;
        instance = this;
    }

    /**
     * Opens the connection if none exists, sends the padded request as frame type 0x2 and returns
     * byte index 2 of the reply. A reply shorter than three bytes throws
     * ArrayIndexOutOfBoundsException. It does not set initialized, so a later ensureConnected
     * still runs the init requests.
     */
    public byte handshake() throws IOException, Exception, CryptoException {
        if (transport2 == null) {
            transport2 = new ServerConnection(host, port);
        } else {
            CryptoLog.log(PayloadRecord.decodeString(empty));
        }

        byte handshake[] = null;

        handshake = buildPaddedRequest();

        CryptoLog.logBytes(ErrorText.getText(empty), handshake);

        writeFrame(handshake, 0x2);
        byte lastByte = 0;
        byte[] ret = readFrame();
        CryptoLog.logBytes(PayloadRecord.decodeString(empty), ret);
        lastByte = ret[2];

        return lastByte;
    }

    /**
     * With no open connection, transport2.close() throws NullPointerException, which is caught and
     * logged, and both fields keep their values.
     */
    public void close() {
        try {
            transport2.close();
            transport2 = null;
            initialized = false;
        } catch (Exception e) {
            CryptoLog.log(ErrorText.getText(empty));
        }
    }

    public CertInfo getChannel() {
        return channel;
    }

    /**
     * The body is encrypted with the inherited session state before sending as frame type 0xe6,
     * and the reply is decrypted the same way, so the init requests in ensureConnected must come
     * before it.
     */
    public byte[] exchange(byte[] data) throws IOException, Exception, CryptoException {
        ensureConnected();

        CryptoLog.log(PayloadRecord.decodeString(empty));

        byte[] payload = null;

        payload = encryptPayload(data);

        writeFrame(payload, 0xe6);

        CryptoLog.log(ErrorText.getText(empty));

        byte[] response = readFrame();

        response = decryptPayload(response);
        CryptoLog.log(PayloadRecord.decodeString(empty));

        return response;
    }

    /**
     * A nonzero status from fetchData (-1 when no request could be built, -200 for an empty reply)
     * is returned as is. Otherwise it returns how many of the certificates listed by CertStore
     * report isValid() false. A CryptoException or other exception gives -1, and an IOException
     * gives -101.
     */
    public int countInactive() {
        try {
            int status = fetchData();

            if (status != 0) {
                return status;
            }

            Vector<CertInfo> certs = CertStore.listMatchingCertificates(this);

            int inactive = 0;

            for (int i = 0; i < certs.size(); i++) {
                CertInfo certInfo = (CertInfo) certs.elementAt(i);

                if (!certInfo.isValid()) {
                    inactive++;
                }
            }

            return inactive;
        } catch (CryptoException e) {
            CryptoLog.log(e.toString());
        } catch (IOException e) {
            CryptoLog.log(e.toString());
            return -101;
        } catch (Exception e) {
            CryptoLog.log(e.toString());
        }

        return -1;
    }

    /**
     * Like countInactive, but the server step is validatePath on the given directory. Its -50x
     * codes are passed back before any certificate is counted.
     */
    public int countAfterCheck(String directory) {
        try {
            int status = validatePath(directory);
            CryptoLog.log(PayloadRecord.decodeString(empty) + status + ErrorText.getText(empty));

            if (status != 0) {
                CryptoLog.log(PayloadRecord.decodeString(empty) + status + ErrorText.getText(empty));
                return status;
            }

            Vector<CertInfo> certs = CertStore.listMatchingCertificates(this);

            int inactive = 0;

            for (int i = 0; i < certs.size(); i++) {
                CertInfo certInfo = (CertInfo) certs.elementAt(i);

                if (!certInfo.isValid()) {
                    inactive++;
                }
            }

            return inactive;
        } catch (CryptoException e) {
            CryptoLog.log(e.toString());
        } catch (IOException e) {
            CryptoLog.log(e.toString());
            return -101;
        } catch (Exception e) {
            CryptoLog.log(e.toString());
        }

        return -1;
    }

    /**
     * Sends the encrypted key request as frame type 0x66 without calling ensureConnected and
     * returns whatever checkEmptyPayload makes of the reply. I/O failure gives -101 and other
     * exceptions give -1.
     */
    public int getPaddedUserId() {
        try {
            byte[] message = buildEncryptedKeyRequest();

            writeFrame(message, 0x66);

            byte[] response = readFrame();

            int ret = checkEmptyPayload(response);

            return ret;
        } catch (CryptoException e) {
            CryptoLog.log(e.toString());
        } catch (IOException e) {
            CryptoLog.log(e.toString());
            return -101;
        } catch (Exception e) {
            CryptoLog.log(e.toString());
        }

        return -1;
    }

    /**
     * The status from verifyResponse is kept unless storeToDisk fails, in which case -100 replaces
     * it. Disk storage runs even when verifyResponse reports an error.
     */
    public int storeData() throws IOException, Exception, CryptoException {
        int status = -1;
        byte[] request = buildNewKeyRequest();
        writeFrame(request, 0x66);
        byte[] response = readFrame();
        CryptoLog.logBytes(ErrorText.getText(empty), response);
        status = verifyResponse(response);

        if (!storeToDisk()) {
            status = -100;
        }

        return status;
    }

    /**
     * Only modes 0x1 and 0x2 do anything; any other mode returns null without touching the
     * network. In mode 0x1, frame 0x67 is sent and loadSessionData fills messageType,
     * certificates, count and signature, which then pick the text. For example, messageType 18
     * with count 3 gives three certificate strings, each followed by a newline. In mode 0x2, frame
     * 0xa fetches the server random, which is returned as text.
     */
    public String buildHeader() throws IOException, Exception, CryptoException {
        String result = null;

        if (this.mode == 0x1) {
            byte[] message = null;
            StringBuffer buffer = new StringBuffer();

            message = buildRequest();
            CryptoLog.log("", PayloadRecord.decodeString(empty) + message);
            writeFrame(message, 0x67);
            byte[] response = readFrame();
            CryptoLog.log("", ErrorText.getText(empty) + response);
            loadSessionData(response);
            CryptoLog.log("", PayloadRecord.decodeString(empty) + this.messageType);

            switch (this.messageType) {
            case -1:
            case 1:
            case 2:
                // Unlike the other cases, this decodes with the platform default charset rather
                // than a named one.
                buffer.append(new String(this.certificates[0]));
                CryptoLog.log("", ErrorText.getText(empty) + this.certificates);
                CryptoLog.log("", PayloadRecord.decodeString(empty) + buffer);
                break;
            case 17:
            case 18:

                for (int i = 0; i < this.count; i++) {
                    buffer.append(new String( this.certificates[i], PayloadRecord.decodeString((String) empty))).append('\n');
                }

                CryptoLog.log("", ErrorText.getText(empty) + this.certificates);
                CryptoLog.log("", PayloadRecord.decodeString(empty) + buffer);
                break;
            case 3:
            case 4:
            case 19:
            case 20:
                buffer.append(new String(this.signature, ErrorText.getText(empty)));
                CryptoLog.log("", PayloadRecord.decodeString(empty) + this.signature);
                CryptoLog.log("", ErrorText.getText(empty) + buffer);
                break;
            // Unlisted message types leave the buffer empty, so the result is an empty string, not
            // null.
            default:
                break;
            }

            result = buffer.toString();
        } else if (this.mode == 0x2) {
            byte[] message = buildSessionRequest();
            writeFrame(message, 0xa);
            byte[] response = readFrame();
            loadServerRandom(response);
            result = new String(this.serverRandom);
        }

        return result;
    }

    /**
     * Sends nothing. It rebuilds text from fields already loaded by buildHeader, so it only makes
     * sense after that call. Message types 1 and 17 give null, and an unlisted type in mode 0x1
     * gives an empty string. A charset failure is printed and that record is left out instead of
     * ending the call.
     */
    public String readTextSafely() {
        String result = null;
        StringBuffer buffer = new StringBuffer();
        CryptoLog.log("", PayloadRecord.decodeString(empty) + this.messageType);

        if (this.mode == 0x1) {
            switch (this.messageType) {
            case 1:
                return null;
            case -1:
            case 2:
                try {
                    buffer.append(new String(this.certificates[0], ErrorText.getText(empty)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                CryptoLog.log("", PayloadRecord.decodeString(empty) + buffer);
                break;
            case 17:
                return null;
            case 18:

                for (int i = 0; i < this.count; i++) {
                    try {
                        buffer.append(new String( this.certificates[i], ErrorText.getText((String) empty))).append('\n');
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 3:
            case 4:
            case 19:
            case 20:
                try {
                    buffer.append(new String(this.signature, ErrorText.getText(empty)));
                    CryptoLog.log("", PayloadRecord.decodeString(empty) + buffer);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                break;
            }

            CryptoLog.log("", PayloadRecord.decodeString(empty) + buffer.toString());
            return buffer.toString();
        } else if (this.mode == 0x2) {
            result = new String(this.serverRandom);
        }

        return result;
    }

    /**
     * signFileBytes must return 0 before anything is sent, and a nonzero status is returned as is.
     * In any mode other than 0x1, the server keys are fetched with frame 0xc before the request is
     * encrypted. Both branches send the encrypted request as frame 0x69 and return its checked
     * status. I/O failure gives -101 and other exceptions give -1.
     */
    public int processFile(String filename, byte[] buffer) {
        int status = -1;
        SignatureService sigProc = new SignatureService();

        if (this.mode != 0x1) {
            try {
                status = sigProc.signFileBytes(filename, buffer);
                CryptoLog.log(PayloadRecord.decodeString(empty), ErrorText.getText(empty) + status);

                if (status != 0) {
                    return (status);
                }

                writeFrame(buildHashRequest(filename), 0xc);
                loadServerKeys(readFrame());
                byte[] encryptedRequest = encryptRequest(filename, buffer);

                // Clears the caller's data once the encrypted copy exists. The caller's array is
                // zeroed on return from any path that reaches this point.
                for (int z = 0; z < buffer.length; z++) {
                    buffer[z] = 0;
                }

                writeFrame(encryptedRequest, 0x69);
                status = checkStatus(readFrame());
            } catch (CryptoException e) {
                CryptoLog.log(e.toString());
                return -1;
            } catch (IOException e) {
                CryptoLog.log(e.toString());
                return -101;
            } catch (Exception e) {
                CryptoLog.log(e.toString());
                return -1;
            }
        } else {
            try {
                status = sigProc.signFileBytes(filename, buffer);
                CryptoLog.log(PayloadRecord.decodeString(empty), ErrorText.getText(empty) + status);

                if (status != 0) {
                    return (status);
                }

                this.target = filename;
                byte[] encryptedRequest = encryptRequest(filename, buffer);

                for (int z = 0; z < buffer.length; z++) {
                    buffer[z] = 0;
                }

                // Only this branch checks for a null request; it reports the inherited errorCode
                // left by encryptRequest.
                if (encryptedRequest == null) {
                    CryptoLog.log(PayloadRecord.decodeString(empty), ErrorText.getText(empty) + this.errorCode);
                    return this.errorCode;
                }

                writeFrame(encryptedRequest, 0x69);
                status = checkStatus(readFrame());
                CryptoLog.log(PayloadRecord.decodeString(empty), ErrorText.getText(empty) + status);
            } catch (CryptoException e) {
                CryptoLog.log(e.toString());
                return -1;
            } catch (IOException e) {
                CryptoLog.log(e.toString());
                return -101;
            } catch (Exception e) {
                CryptoLog.log(e.toString());
                return -1;
            }
        }

        // Both branches end here with the status from checkStatus, so any nonzero value is logged
        // and passed on and zero becomes 0.
        if (status != 0) {
            CryptoLog.log(PayloadRecord.decodeString(empty), ErrorText.getText(empty) + status);
            return status;
        }

        return 0;
    }

    public boolean isReady() {
        return this.ready;
    }

    public String getOutputText() {
        // Decodes the inherited signature with the platform default charset; a null signature
        // throws NullPointerException.
        return new String(this.signature);
    }

    public int getStatusCode() {
        CryptoLog.log(ErrorText.getText(empty) + this.messageType);
        return this.messageType;
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * Returns the inherited array itself, so changes by the caller affect this object.
     */
    public byte[][] getBuffers() {
        return records;
    }

    public int getSize() {
        return recordCount;
    }

    /**
     * Reuses an open connection and runs the init exchange only while initialized is false. The
     * request is sent twice and only the second status counts. A status other than 1 leaves
     * initialized false, so the next call repeats both requests.
     */
    private void ensureConnected() throws IOException, Exception, CryptoException {
        if (transport2 == null) {
            transport2 = new ServerConnection(host, port);
        } else {
            CryptoLog.log(ErrorText.getText(empty));
        }

        if (!initialized) {
            CryptoLog.log(PayloadRecord.decodeString(empty));
            int status = requestStatus();
            CryptoLog.log(ErrorText.getText(empty) + status);
            CryptoLog.log(PayloadRecord.decodeString(empty));
            status = requestStatus();
            CryptoLog.log(ErrorText.getText(empty) + status);
            initialized = status == 1;
        } else {
            CryptoLog.log(ErrorText.getText(empty));
        }
    }

    /**
     * Returns -101 without sending anything when createHandshake yields null. Otherwise it sends
     * frame type 1 and returns what applyInitResponse reports.
     */
    private int requestStatus() throws IOException, Exception, CryptoException {
        int status = -101;

        byte[] handshake = createHandshake();

        if (handshake == null) {
            return status;
        }

        writeFrame(handshake, 1);
        status = applyInitResponse(readFrame());

        return status;
    }

    /**
     * Builds a SignedRecord from headerData, whose serial number and signed-info suffix decide the
     * directory. It writes headerData and trailerData to two files, then zeroes and drops both
     * arrays. Any exception, including missing data, is printed and turns into false.
     */
    private boolean storeToDisk() throws IOException {
        try {
            SignedRecord dataInfo = new SignedRecord(this.headerData);
            String serialNo = new String(dataInfo.getSerial());
            String path;

            if (serialNo.equals(empty)) {
                path = empty;
            } else if (serialNo.equals(empty)) {
                path = empty;
            } else if (serialNo.equals(empty)) {
                path = empty;
            } else if (serialNo.equals(empty)) {
                path = empty;
            } else if (serialNo.equals(empty)) {
                path = empty;
            } else if (serialNo.equals(empty)) {
                path = empty;
            } else {
                path = ErrorText.getText(empty) + serialNo + PayloadRecord.decodeString(empty)
                        + empty;

                File file = new File(ErrorText.getText(empty) + serialNo);

                if (!file.exists()) {
                    file.mkdir();
                }

                file = new File(path);

                if (!file.exists()) {
                    file.mkdir();
                }
            }

            CertStore.ensureDirectories();

            String filename = path + PayloadRecord.decodeString(empty)
                    + dataInfo.getSignedInfoSuffix();

            File file = new File(filename);
            file.mkdir();
            CryptoLog.logBytes(empty, this.headerData);
            FileUtil.writeFileAppend(filename + PayloadRecord.decodeString(empty), this.headerData, false);
            FileUtil.writeFileAppend(filename + ErrorText.getText(empty), this.trailerData, false);

            // Zeroed before the reference is dropped, so the bytes do not stay in the array after
            // they have been written out.
            for (int a = 0; a < this.headerData.length; a++) {
                this.headerData[a] = 0;
            }

            CryptoLog.logBytes(empty, this.headerData);
            this.headerData = null;

            for (int a = 0; a < this.trailerData.length; a++) {
                this.trailerData[a] = 0;
            }

            CryptoLog.logBytes(PayloadRecord.decodeString(empty), this.trailerData);
            this.trailerData = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private byte[] readFrame() throws EOFException, IOException, Exception, CryptoException {
        byte info[] = new byte[3];
        transport2.readFully(info);

        // For this operator code, headers whose first byte is 15 are discarded and another three
        // bytes are read until a different header arrives.
        if (PhoneInfo.operatorCode == 0x4c) {
            while (info[0] == 15) {
                transport2.readFully(info);
            }
        }

        CryptoLog.logBytes(ErrorText.getText(empty), info);

        // The two length bytes are masked to unsigned before combining; for example 0x01, 0x2C
        // gives 1*256+44 = 300. A body over 8192 bytes is refused with an exception before any
        // buffer is allocated.
        int length = ((info[1] & 0xff) * 256) + (info[2] & 0xff);

        if ((length < 0) || (length > 8192)) {
            throw new Exception(PayloadRecord.decodeString(empty) + length);
        }

        byte[] buffer = new byte[length];
        transport2.readFully(buffer);
        CryptoLog.logBytes(ErrorText.getText(empty), buffer);
        CryptoLog.log("", PayloadRecord.decodeString(empty) + buffer);
        return buffer;
    }

    /**
     * The length parameter first carries the frame type for byte 0 and is then reused for the body
     * size. For example, a 300-byte body sent as type 0x65 starts with 0x65, 0x01, 0x2C.
     */
    private void writeFrame(byte[] chunk, int length) throws IOException, CryptoException {
        byte[] packet = new byte[chunk.length + 3];
        packet[0] = (byte) length;
        length = chunk.length;
        packet[1] = (byte) (length >>> 8 & 0xff);
        packet[2] = (byte) (length & 0xff);
        System.arraycopy(chunk, 0, packet, 3, chunk.length);
        transport2.write(packet);
    }

    /**
     * Returns -1 when no request could be built and -200 for an empty reply. Otherwise the reply
     * is handed to loadResponseData and the result is 0.
     */
    private int fetchData() throws IOException, Exception, CryptoException {
        ensureConnected();
        byte[] request = createEncryptedRequest();
        CryptoLog.logBytes(PayloadRecord.decodeString(empty), request);

        if (request == null) {
            return -1;
        }

        writeFrame(request, 0x65);
        byte[] response = readFrame();
        CryptoLog.logBytes(ErrorText.getText(empty), response);

        if (response.length == 0) {
            return -200;
        }

        loadResponseData(response);
        return 0;
    }

    /**
     * Sends the path request as frame 0x6f. Of the handleResponse codes, only -501, -502 and -504
     * to -507 are passed through. Every other status, including other negatives, becomes 0.
     */
    private int validatePath(String pathname) throws IOException, Exception, CryptoException {
        ensureConnected();

        byte[] request = buildTextRequest(pathname);
        CryptoLog.logBytes(PayloadRecord.decodeString(empty), request);

        if (request == null) {
            return -1;
        }

        writeFrame(request, 0x6f);
        byte[] response = readFrame();
        CryptoLog.logBytes(ErrorText.getText(empty), response);

        if (response.length == 0) {
            return -200;
        }

        int status = handleResponse(response);

        switch (status) {
        case -507:
            return -507;
        case -506:
            return -506;
        case -505:
            return -505;
        case -504:
            return -504;
        case -502:
            return -502;
        case -501:
            return -501;
        default:
            break;
        }

        return 0;
    }

    /**
     * No file descriptors are held, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
