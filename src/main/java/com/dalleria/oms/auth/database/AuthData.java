/*
 * Holds one key handle's stored attributes in memory: the handle bytes, three short codes and an
 * int counter. Values are set and read through plain accessors with no checks, so callers decide
 * which values belong together.
 */
package com.dalleria.oms.auth.database;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.storage.PayloadRecord;

import java.util.Arrays;

public class AuthData {
    private byte[] keyHandle;
    private short alg;
    private short protection;
    private short type;
    private int counter;

    public AuthData() {
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public short getAlg() {
        return this.alg;
    }

    public short getProtection() {
        return this.protection;
    }

    public short getType() {
        return this.type;
    }

    public int getCounter() {
        return this.counter;
    }

    /**
     * Stores the caller's array reference rather than a copy, so later writes to that array show
     * through getKeyHandle.
     */
    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setAlg(short alg) {
        this.alg = alg;
    }

    public void setProtection(short protection) {
        this.protection = protection;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    @Override
    public String toString() {
        // Interleaves label fragments from two decoders with the field values. Arrays.toString
        // prints the handle as signed decimals such as [1, -2], or null when unset.
        return new StringBuilder().insert(0, ASMRequest.decodeString("")).append(Arrays.toString(this.keyHandle)).append(PayloadRecord.decodeString("")).append(this.counter).append(ASMRequest.decodeString("")).append(this.type).append(PayloadRecord.decodeString("")).append(this.protection).append(ASMRequest.decodeString("")).append(this.alg).append(PayloadRecord.decodeString("")).toString();
    }
}
