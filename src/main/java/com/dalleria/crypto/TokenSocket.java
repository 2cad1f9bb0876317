/*
 * Exchanges framed messages over one TCP connection, each frame being a type byte, a two-byte
 * big-endian length and the payload. A caller constructs the object, which connects and opens both
 * streams, then calls writeToken and readToken, and finally close. tokenType keeps the type byte
 * of the most recently read frame.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class TokenSocket
{
    /**
     * Read timeout in milliseconds, passed to setSoTimeout: 300000 ms is five minutes.
     */
    public static final int     TIMEOUT = 300000;
    protected Socket            socket;
    protected DataOutputStream  outputStream;
    protected DataInputStream   inputStream;
    /**
     * Set by readToken from the header before the length is checked, so it changes even when the
     * read then fails.
     */
    protected byte              tokenType;
    private boolean             timeoutEnabled;
    
    /**
     * Resolves the host and connects, then opens both streams. Each failure is turned into a
     * TransportException with a fixed message, without the underlying cause attached.
     */
    public TokenSocket(final String host, final int port) throws TransportException {
        this.socket = null;
        this.outputStream = null;
        this.inputStream = null;
        this.timeoutEnabled = false;
        try {
            final InetAddress addr = InetAddress.getByName(host);
            this.socket = new Socket(addr, port);
        }
        catch (UnknownHostException e) {
            throw new TransportException(RSKSWException.decodeString(""));
        }
        catch (IOException e2) {
            throw new TransportException(MessageStrings.decodeString(""));
        }
        try {
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
        }
        catch (IOException e2) {
            throw new TransportException(RSKSWException.decodeString(""));
        }
        try {
            this.inputStream = new DataInputStream(this.socket.getInputStream());
        }
        catch (IOException e2) {
            throw new TransportException(MessageStrings.decodeString(""));
        }
    }
    
    /**
     * Connects and opens the streams as the two-argument constructor does, then also sets a read
     * timeout of TIMEOUT milliseconds, after which a blocked read fails.
     */
    public TokenSocket(final String host, final int port, final String localHost, final int localPort) throws TransportException {
        this.socket = null;
        this.outputStream = null;
        this.inputStream = null;
        this.timeoutEnabled = false;
        try {
            final InetAddress addr = InetAddress.getByName(host);
            this.socket = new Socket(addr, port);
        }
        catch (UnknownHostException e) {
            throw new TransportException(RSKSWException.decodeString(""));
        }
        catch (IOException e2) {
            throw new TransportException(MessageStrings.decodeString(""));
        }
        try {
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
        }
        catch (IOException e2) {
            throw new TransportException(RSKSWException.decodeString(""));
        }
        try {
            this.inputStream = new DataInputStream(this.socket.getInputStream());
        }
        catch (IOException e2) {
            throw new TransportException(MessageStrings.decodeString(""));
        }
        this.timeoutEnabled = true;
        try {
            this.socket.setSoTimeout(TIMEOUT);
        }
        catch (SocketException e3) {
            throw new TransportException(RSKSWException.decodeString(""));
        }
    }
    
    /**
     * Reads the three-byte header in full, then exactly len payload bytes. With header bytes 0x01
     * 0x02 0x10 the type is 1 and len is 2 * 256 + 16 = 528. A zero length returns null rather
     * than an empty array, and an early end of stream or a timeout becomes a TransportException.
     */
    public byte[] readToken() throws TransportException {
        byte[] buffer = new byte[3];
        try {
            this.inputStream.readFully(buffer);
            this.tokenType = buffer[0];
            int len = (buffer[1] & 0xFF) * 256 + (buffer[2] & 0xFF);
            if (len < 0 || len > 65536) {
                throw new TransportException(RSKSWException.decodeString("") + len);
            }
            if (len == 0) {
                return null;
            }
            buffer = new byte[len];
            this.inputStream.readFully(buffer);
            return buffer;
        }
        catch (IOException e) {
            throw new TransportException(MessageStrings.decodeString(""));
        }
    }
    
    /**
     * Closes the input stream, the output stream and then the socket, nulling each only after it
     * closes without error. An exception on one stops the later ones, and a second call after
     * success does nothing.
     */
    public void close() throws TransportException {
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                this.inputStream = null;
            }
            catch (IOException ex) {
                throw new TransportException(MessageStrings.decodeString("") + ex.getMessage());
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
                this.outputStream = null;
            }
            catch (IOException ex) {
                throw new TransportException(RSKSWException.decodeString("") + ex.getMessage());
            }
        }
        if (this.socket != null) {
            try {
                this.socket.close();
                this.socket = null;
            }
            catch (IOException ex) {
                throw new TransportException(MessageStrings.decodeString("") + ex.getMessage());
            }
        }
    }
    
    /**
     * Repeats read until b is full or the stream ends; at end of stream it returns without error
     * and leaves the rest of b unchanged.
     */
    public void readFully(final byte[] b) throws IOException {
        final int len = b.length;
        int off = 0;
        int remaining = len;
        while (remaining > 0) {
            final int b_read = this.inputStream.read(b, off, remaining);
            if (b_read == -1) {
                break;
            }
            remaining -= b_read;
            off += b_read;
        }
    }
    
    /**
     * Only the low 16 bits of the length go into the header, so a 65536-byte payload is sent with
     * length bytes 00 00 and is followed by all of its bytes. Header and payload go out in a
     * single write call.
     */
    public void writeToken(final byte[] data, final byte type) throws TransportException {
        try {
            final byte[] request = new byte[data.length + 3];
            request[0] = type;
            request[1] = (byte)(data.length >> 8 & 0xFF);
            request[2] = (byte)(data.length & 0xFF);
            System.arraycopy(data, 0, request, 3, data.length);
            this.outputStream.write(request);
        }
        catch (IOException e) {
            throw new TransportException(RSKSWException.decodeString(""));
        }
    }
    
    /**
     * A single read that may fill only part of buffer; the number of bytes read is not returned.
     */
    public void read(final byte[] buffer) throws IOException {
        this.inputStream.read(buffer);
    }
    
    /**
     * Writes raw bytes with no frame header, so the peer must expect them outside the token
     * format.
     */
    public void write(final byte[] data) throws IOException {
        this.outputStream.write(data);
    }
}
