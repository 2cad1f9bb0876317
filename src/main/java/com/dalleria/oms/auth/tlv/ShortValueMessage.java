/*
 * Models a fixed 10-byte message that carries only a status: an outer tag 13828 with length 6,
 * then a status element with tag 10248, length 2 and a two-byte value. parse checks each header at
 * its fixed offset and stores the status. encode writes the same bytes back and refuses when no
 * status has been set.
 */
package com.dalleria.oms.auth.tlv;

import com.dalleria.oms.bioserver.BioServerManager;
import com.dalleria.oms.support.ErrorText;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import setting.RaonLog;

public class ShortValueMessage {
    private static final String logTag = "";
    private static final short SHORT_VALUE_MESSAGE_TAG = 13828;
    private static final short MESSAGE_LENGTH = 10;
    private static final short STATUS_TAG = 10248;
    private static final short STATUS_LENGTH = 2;
    /**
     * Null until parsed or set; encode throws AuthException while it is null.
     */
    private Short status;

    public ShortValueMessage() {
    }

    public static ShortValueMessage parse(byte[] bytes) throws AuthException {
        ShortValueMessage retval = null;

        try {
            retval = new ShortValueMessage();
            if(bytes == null) {
                RaonLog.e(logTag, ErrorText.decode(""));
                throw new AuthException();
            }

            // The local named length holds the tag here first and is then reused for each header
            // field in turn.
            short length = TLVHelper.getTag(bytes, 0);
            if(length != SHORT_VALUE_MESSAGE_TAG) {
                RaonLog.e(logTag, BioServerManager.decode(""));
                throw new AuthException(ErrorText.decode(""));
            }

            length = TLVHelper.getLength(bytes, 2);
            // The outer length must equal the bytes after the 4-byte header, so a valid 10-byte
            // message declares 6.
            if(length + 4 != bytes.length) {
                RaonLog.e(logTag, BioServerManager.decode(""));
                throw new AuthException(ErrorText.decode(""));
            }

            length = TLVHelper.getTag(bytes, 4);
            if(length != STATUS_TAG) {
                RaonLog.e(logTag, BioServerManager.decode(""));
                throw new AuthException(ErrorText.decode(""));
            }

            length = TLVHelper.getLength(bytes, 6);
            if(length != STATUS_LENGTH) {
                RaonLog.e(logTag, BioServerManager.decode(""));
                throw new AuthException(ErrorText.decode(""));
            }

            // The status value always sits at the fixed offset 8.
            retval.setStatus(Short.valueOf(TLVHelper.getShortValue(bytes, 8)));
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, BioServerManager.decode(""));
            throw new AuthException(ErrorText.decode(""));
        }

        return retval;
    }

    public byte[] encode() throws AuthException {
        try {
            if(this.status == null) {
                RaonLog.e(logTag, BioServerManager.decode(""));
                throw new AuthException(ErrorText.decode(""));
            } else {
                byte[] ret = new byte[MESSAGE_LENGTH];
                TLVHelper.setTag(SHORT_VALUE_MESSAGE_TAG, ret, 0);
                // 6 is the 10-byte total minus the 4-byte outer header.
                TLVHelper.setLength((short)(MESSAGE_LENGTH - 4), ret, 2);
                TLVHelper.setTag(STATUS_TAG, ret, 4);
                TLVHelper.setLength(STATUS_LENGTH, ret, 6);
                TLVHelper.setShortValue(this.status, ret, 8);
                return ret;
            }
        } catch (IndexOutOfBoundsException e) {
            RaonLog.e(logTag, BioServerManager.decode(""));
            throw new AuthException(ErrorText.decode(""));
        }
    }

    public Short getStatus() {
        return this.status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ErrorText.decode("") + this.status + BioServerManager.decode("");
    }
}
