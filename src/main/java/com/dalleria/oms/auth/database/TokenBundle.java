/*
 * Holds a public key, a signature and a key handle as byte arrays, along with an int size, in a
 * mutable object. Setters keep the caller's array references without copying them.
 */
package com.dalleria.oms.auth.database;

import com.dalleria.oms.auth.utility.crypto.BigNumber;
import com.dalleria.oms.auth.utility.FidoMessageNames;

import java.util.Arrays;

public class TokenBundle {
    private byte[] publicKey;
    private byte[] signature;
    private byte[] keyHandle;
    private int size;

    public TokenBundle() {
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public int getSize() {
        return this.size;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * Later writes to the passed array are visible through getKeyHandle, because only the
     * reference is stored.
     */
    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Calling insert at position 0 on an empty builder works the same as append.
        StringBuilder builder = new StringBuilder().insert(0, BigNumber.xorDecode(""));
        // Alternates decoded labels from two decoders with the values. Each array prints as signed
        // decimals, or as null when unset, and size prints in decimal.
        builder.append(Arrays.toString(this.publicKey)).append(FidoMessageNames.decodeString("")).append(Arrays.toString(this.signature)).append(BigNumber.xorDecode("")).append(Arrays.toString(this.keyHandle)).append(FidoMessageNames.decodeString("")).append(this.size).append(BigNumber.xorDecode(""));
        return builder.toString();
    }
}
