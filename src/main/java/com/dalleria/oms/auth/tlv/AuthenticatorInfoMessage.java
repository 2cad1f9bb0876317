/*
 * Decodes and encodes a nested TLV authenticator message whose elements must come in a fixed
 * order: an outer container tagged 14353, a one-byte type, a 9-byte nonce, a 15-byte block of
 * numeric fields, an optional extra blob, zero or more PolicyMessage elements, a payload, and then
 * the 2-byte codes, of which parse requires at least one. parse walks the bytes with a running
 * offset, checks each tag and length, and fills the fields through the setters. toBytes goes the
 * other way: computeLength first runs validate and sizes the buffer, then the same elements are
 * written in the same order. Every structural mismatch is logged and raised as an AuthException.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import setting.RaonLog;

/**
 * TLV 형태로 인코딩되는 인증 메시지
 */
public class AuthenticatorInfoMessage {
    /**
     * Tag passed to every RaonLog.e call in this class.
     */
    private final static String logTag = "";
    /**
     * Boxed types let validate tell an unset field (null) from a zero value; every field except
     * extra and items must be set before computeLength or toBytes.
     */
    private Byte type;
    private byte[] nonce;
    private Short keyId;
    private Byte mode;
    private Integer timestamp;
    private Short flags;
    private Short version;
    private Short sessionId;
    private Short sequence;
    private byte[] extra;
    private PolicyMessage[] items;
    private byte[] payload;
    private Short[] codes;

    /**
     * The first elements sit at fixed offsets: the outer header is bytes 0 to 3, the type header
     * is bytes 4 to 7 and the type value is byte 8, so the running offset starts at 9. After the
     * nonce (4 + 9) it is 22, and after the fixed block (4 + 15) it is 41. The input must be
     * exactly one message; a null array throws before any read.
     */
    public static AuthenticatorInfoMessage parse(byte[] p) throws AuthException {
        try {

            AuthenticatorInfoMessage auth = new AuthenticatorInfoMessage();
            if (p == null) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            short tag = TLVHelper.getTag(p, 0);
            if (tag != 14353) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            short len = TLVHelper.getLength(p, 2);
            // The outer length counts every byte after the 4-byte outer header, so a 61-byte
            // message must declare 57; extra or missing bytes fail here.
            if (len + 4 != p.length) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            tag = TLVHelper.getTag(p, 4);
            if (tag != 10253) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            len = TLVHelper.getLength(p, 6);
            if (len != 1) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            // Byte 8 is the single value byte right after the type element's 4-byte header.
            auth.setType(p[8]);

            int pos = 9;
            tag = TLVHelper.getTag(p, pos);
            if (tag != 11787) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            len = TLVHelper.getLength(p, pos + 2);
            // The nonce must be exactly 9 bytes, the same size validate demands before encoding.
            if (len != 9) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            auth.setNonce(TLVHelper.getValue(p, pos + 4, len));
            pos = pos + 4 + len;

            tag = TLVHelper.getTag(p, pos);
            if (tag != 10249) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            len = TLVHelper.getLength(p, pos + 2);
            if (len != 15) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            // Skips the block's 4-byte header; the offsets below are relative to the value start
            // and cover 2 + 1 + 4 + 2 + 2 + 2 + 2 = 15 bytes.
            pos = pos + 4;
            // +0 keyId
            auth.setKeyId(TLVHelper.getShortValue(p, pos));
            // +2 mode
            auth.setMode(p[pos + 2]);
            // + 3 timestamp
            auth.setTimestamp(TLVHelper.getIntValue(p, pos + 3));
            // + 7 flags
            auth.setFlags(TLVHelper.getShortValue(p, pos + 7));
            // + 9 version
            auth.setVersion(TLVHelper.getShortValue(p, pos + 9));
            // + 11 sessionId
            auth.setSessionId(TLVHelper.getShortValue(p, pos + 11));
            //+ 13 sequence
            auth.setSequence(TLVHelper.getShortValue(p, pos + 13));
            pos = pos + 15;

            // Extra is optional; when it is absent, the tag already read here is reused by the
            // checks below without being read again.
            tag = TLVHelper.getTag(p, pos);
            if (tag == 10252) {
                len = TLVHelper.getTag(p, pos + 2);
                auth.setExtra(TLVHelper.getValue(p, pos + 4, len));
                pos = pos + len + 4;
                tag = TLVHelper.getTag(p, pos);
            }

            // Each consecutive 10251 element is copied whole, header included, and handed to
            // PolicyMessage.parse; the loop stops at the first different tag, which must then be
            // the payload.
            if (tag == 10251) {
                List<PolicyMessage> list = new ArrayList<>();
                do {
                    len = TLVHelper.getTag(p, pos + 2);
                    byte[] b = ByteHelper.copyByteArray(p, pos, len + 4);
                    PolicyMessage msg = PolicyMessage.parse(b);
                    list.add(msg);
                    pos = pos + len + 4;
                    tag = TLVHelper.getTag(p, pos);
                } while (tag == 10251);

                PolicyMessage[] msg = list.toArray(new PolicyMessage[0]);
                auth.setItems(msg);
            }

            // The payload element is mandatory and must follow the type, nonce, block, extra and
            // item elements.
            if (tag != 10250) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            len = TLVHelper.getTag(p, pos + 2);
            auth.setPayload(TLVHelper.getValue(p, pos + 4, len));
            pos = pos + len + 4;
            // At least one code element must directly follow the payload.
            if (TLVHelper.getTag(p, pos) != 10247) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }

            List<Short> list = new ArrayList<>();
            do {
                len = TLVHelper.getTag(p, pos + 2);
                short value = TLVHelper.getShortValue(p, pos + 4);
                list.add(value);
                pos = pos + len + 4;
            } while (pos != p.length && TLVHelper.getTag(p, pos) == 10247);

            auth.setCodes(list.toArray(new Short[0]));

            // Anything left after the codes that is not a code element fails here.
            if (pos != p.length) {
                RaonLog.e(logTag, RsaCipher.unscrambleString(""));
                throw new AuthException(DbSchema.decodeString(""));
            }
            return auth;
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, RsaCipher.unscrambleString(""));
            throw new AuthException(DbSchema.decodeString(""));
        }
    }

    /**
     * 현재 메세지의 값을 통해 Byte 길이를 계산하여 반환
     *
     * @return 계산된 길이
     * @throws AuthException 예외 발생시 throw
     */
    short computeLength() throws AuthException {
        // Validation runs first so the sums below never touch a null field; its AuthException
        // propagates unchanged.
        try {
            validate();
        } catch (AuthException e) {
            throw e;
        }
        // Worked example with no extra, no items, a 10-byte payload and one code: 4 outer + 5 type
        // + 13 nonce + 19 block + 14 payload + 6 code = 61 bytes.
        short len = 4; // outer tag + len
        // type
        len = (short) (len + 4 + 1);
        // nonce
        len = (short) (len + 4 + nonce.length);
        // message #2
        len = (short) (len + 4
                + 2
                + 1
                + 4
                + 2
                + 2
                + 2
                + 2);

        if (extra != null) {
            len = (short) (len + 4 + extra.length);
        }

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Each item adds its body length plus a 4-byte header.
                len = (short) (len + 4 + items[i].getBodyLength());
            }
        }
        // message #3
        len = (short) (len + 4 + payload.length);
        // codes
        for (int i = 0; i < codes.length; i++) {
            // Each code adds a 4-byte header plus a 2-byte value.
            len = (short) (len + 4 + 2);
        }
        return len;
    }

    /**
     * 현재 메세지의 값이 유효성 검사
     *
     * @return 유효할 경우 true
     * @throws AuthException 유효하지 않을 경우 예외 발생시 throw
     */
    boolean validate() throws AuthException {
        // Checks every required field for null and the nonce for exactly 9 bytes; extra and items
        // may be null, and codes may be empty here even though parse demands at least one. The
        // method either returns true or throws, never false.
        if (type == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (nonce == null || nonce.length != 9) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (keyId == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (mode == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (timestamp == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (flags == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (version == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (sessionId == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (sequence == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (payload == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        if (codes == null) {
            RaonLog.e(logTag, DbSchema.decodeString(""));
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        return true;
    }

    /**
     * 현재 메세지를 Byte Array 형태로 생성하여 반환
     *
     * @return 현재 메세지의 byte array
     * @throws AuthException 유효성 검사 실패 또는 길이 불일치 시 throw
     */
    public byte[] toBytes() throws AuthException {
        // computeLength also runs validate, so a message with a missing required field throws
        // before any buffer is allocated.
        short len = this.computeLength();
        byte[] b = new byte[len];

        int pos = 0;
        TLVHelper.setTag((short) 14353, b, pos);
        // The outer length excludes its own 4-byte header, mirroring the check in parse.
        TLVHelper.setLength((short) (len - 4), b, pos + 2);
        pos = pos + 2 + 2;

        TLVHelper.setTag((short) 10253, b, pos);
        TLVHelper.setLength((short) 1, b, pos + 2);
        pos = pos + 2 + 2;
        b[pos] = type;
        pos = pos + 1;

        TLVHelper.setTag((short) 11787, b, pos);
        TLVHelper.setLength((short) nonce.length, b, pos + 2);
        pos = pos + 2 + 2;
        TLVHelper.setValue(nonce, b, pos);
        pos = pos + nonce.length;

        TLVHelper.setTag((short) 10249, b, pos);
        short slen = (short) (2
                + 1
                + 4
                + 2
                + 2
                + 2
                + 2);
        // slen is 15, the same block size that parse requires.
        TLVHelper.setLength(slen, b, pos + 2);
        pos = pos + 2 + 2;
        // +0 keyId
        TLVHelper.setShortValue(keyId, b, pos);
        // +2 mode
        b[pos + 2] = mode;
        // + 3 timestamp
        TLVHelper.setIntValue(timestamp, b, pos + 3);
        // + 7 flags
        TLVHelper.setShortValue(flags, b, pos + 7);
        // + 9 version
        TLVHelper.setShortValue(version, b, pos + 9);
        // + 11 sessionId
        TLVHelper.setShortValue(sessionId, b, pos + 11);
        //+ 13 sequence
        TLVHelper.setShortValue(sequence, b, pos + 13);
        pos = pos + slen;

        if (extra != null) {
            TLVHelper.setTag((short) 10252, b, pos);
            TLVHelper.setLength((short) extra.length, b, pos + 2);
            pos = pos + 2 + 2;
            TLVHelper.setValue(extra, b, pos);
            pos = pos + extra.length;
        }
        // Item bytes are copied exactly as PolicyMessage.toBytes produces them, header included,
        // so no tag or length is written here for them.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                byte[] bs = items[i].toBytes();
                TLVHelper.setValue(bs, b, pos);
                pos = pos + bs.length;
            }
        }

        TLVHelper.setTag((short) 10250, b, pos);
        TLVHelper.setLength((short) payload.length, b, pos + 2);
        pos = pos + 2 + 2;
        TLVHelper.setValue(payload, b, pos);
        pos = pos + payload.length;

        // One element is written per code, each with a length of 2, matching the 6 bytes
        // computeLength counts for it.
        for (int i = 0; i < codes.length; i++) {
            TLVHelper.setTag((short) 10247, b, pos);
            TLVHelper.setLength((short) 2, b, pos + 2);
            pos = pos + 2 + 2;
            TLVHelper.setShortValue(codes[i], b, pos);
            pos = pos + 2;
        }
        // The final offset must equal the precomputed size; if computeLength and the bytes
        // actually written disagree, this throws instead of returning a partly filled buffer.
        if (pos != len) {
            throw new AuthException(RsaCipher.unscrambleString(""));
        }
        return b;
    }


    /**
     * Getters return the stored arrays themselves, so a caller that changes them changes this
     * message.
     */
    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Short[] getCodes() {
        return codes;
    }

    public Short getSequence() {
        return sequence;
    }


    public Byte getType() {
        return type;
    }

    public Short getKeyId() {
        return keyId;
    }

    public byte[] getExtra() {
        return extra;
    }

    public Short getFlags() {
        return flags;
    }

    public Short getVersion() {
        return version;
    }

    public Byte getMode() {
        return mode;
    }

    public PolicyMessage[] getItems() {
        return items;
    }

    public Short getSessionId() {
        return sessionId;
    }

    public Integer getTimestamp() {
        return timestamp;
    }


    /*
    setters
     */

    public void setNonce(byte[] nonce) {
        // Setters store what they are given without checks; validate is what rejects a null
        // required field or a nonce that is not 9 bytes.
        this.nonce = nonce;
    }


    public void setPayload(byte[] payload) {
        this.payload = payload;
    }


    public void setCodes(Short[] codes) {
        this.codes = codes;
    }


    public void setSequence(Short sequence) {
        this.sequence = sequence;
    }



    public void setType(Byte type) {
        this.type = type;
    }

    public void setKeyId(Short keyId) {
        this.keyId = keyId;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setFlags(Short flags) {
        this.flags = flags;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public void setItems(PolicyMessage[] items) {
        // A null items array and an empty one both add nothing to the length or the encoded bytes.
        this.items = items;
    }

    public void setSessionId(Short sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString(){
        // Builds a one-line dump by putting label strings from RsaCipher.unscrambleString and
        // DbSchema.decodeString between the fields; arrays go through Arrays.toString, so a null
        // array prints as "null".
        return RsaCipher.unscrambleString("")+type+DbSchema.decodeString("")+Arrays.toString(nonce)
                +RsaCipher.unscrambleString("")+keyId+DbSchema.decodeString("")+mode+RsaCipher.unscrambleString("")
                +timestamp+DbSchema.decodeString("")+flags+RsaCipher.unscrambleString("")+version+DbSchema.decodeString("")
                +sessionId+RsaCipher.unscrambleString("")+sequence+DbSchema.decodeString("")+Arrays.toString(extra)
                +RsaCipher.unscrambleString("")+Arrays.toString(items)
                +DbSchema.decodeString("")+Arrays.toString(payload)+RsaCipher.unscrambleString("")
                +Arrays.toString(codes)+DbSchema.decodeString("");
    }

}
