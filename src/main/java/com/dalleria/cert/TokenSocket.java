package com.dalleria.cert;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public final class TokenSocket {
    public static final int TIMEOUT = 300000;
    public DataInputStream inBound = null;
    public DataOutputStream outBound = null;
    public Socket cs = null;
    public byte type;

    public void netOpen(String host, int port) throws Exception {
        try {
            InetAddress serverAddr = InetAddress.getByName(host);
            cs = new Socket(serverAddr, port);
            outBound = new DataOutputStream(cs.getOutputStream());
            inBound = new DataInputStream(cs.getInputStream());
        } catch (IOException e) {
            throw new Exception(com.dalleria.crypto.MessageStrings.decode( "")
                    );
        }
    }

    public void netClose() throws IOException {
        try {
            if (inBound != null) inBound.close();
            if (outBound != null) outBound.close();
            if (cs != null) cs.close();
        } catch (IOException e) {
            throw new IOException(
                    com.dalleria.crypto.RsaPublicKey.decode( "")
                    + e.getMessage());
        }
    }

    public void writeToken(byte[] data, byte type) throws Exception {
        try {
            byte[] frame = new byte[data.length + 3];
            frame[0] = type;
            frame[1] = (byte) ((data.length >> 8) & 0xFF);
            frame[2] = (byte) (data.length & 0xFF);
            System.arraycopy(data, 0, frame, 3, data.length);
            outBound.write(frame);
        } catch (IOException e) {
            throw new Exception(com.dalleria.crypto.MessageStrings.decode( ""));
        }
    }

    public byte[] readToken() throws Exception {
        byte[] header = new byte[3];
        try {
            inBound.readFully(header);
            type = header[0];
            int length = ((header[1] & 0xFF) * 256) + (header[2] & 0xFF);
            if (length <= 0 || length > 65536) {
                throw new Exception(com.dalleria.crypto.RsaPublicKey.decode( "")
                        + length);
            }
            byte[] data = new byte[length];
            inBound.readFully(data);
            return data;
        } catch (IOException e) {
            throw new Exception(com.dalleria.crypto.MessageStrings.decode( ""));
        }
    }
}
