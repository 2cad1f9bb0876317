/*
 * Holds three mutable short values with plain getters and setters, and a toString that puts label
 * strings from SignedBlob.xorDecode and DbSchema.decodeString around them.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.auth.utility.crypto.SignedBlob;

public class ShortTriple {
    private short first;
    private short second;
    private short third;

    /**
     * Leaves all three values at zero, the default for short fields.
     */
    public ShortTriple() {
    }

    public ShortTriple(short first, short second, short third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public short getThird() {
        return third;
    }

    public short getSecond() {
        return second;
    }

    public short getFirst() {
        return first;
    }


    public void setThird(short third) {
        this.third = third;
    }

    public void setSecond(short second) {
        this.second = second;
    }

    public void setFirst(short first) {
        this.first = first;
    }

    @Override
    public String toString(){
        return SignedBlob.xorDecode("")+first+DbSchema.decodeString("")+second+SignedBlob.xorDecode("")
                +third+DbSchema.decodeString("");
    }
}
