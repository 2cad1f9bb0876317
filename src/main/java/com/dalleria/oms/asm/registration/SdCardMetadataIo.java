package com.dalleria.oms.asm.registration;

import com.dalleria.oms.auth.utility.crypto.NativeSigner;

import etri.fido.common.MetadataStatement;
import etri.fido.utility.Base64Helper;
import etri.fido.utility.android.AndroidFileHelper;

import setting.RaonLog;

public class SdCardMetadataIo {

	private static final String logTag;

    static {
        logTag = "";
    }

    /**
	 * Saves a base64 string from an image file on SD card to relevant
	 * <code>MetadataStatement</code> instance.
	 * 
	 * @param filename
	 *            SD card path to image file
	 * @param msToFill
	 *            <code>MetadataStatement</code> instance to which the base64
	 *            string of the image are saved.
	 * @return true if succeed.
	 * 
	 */
	static boolean setIconFromFile(String filename, MetadataStatement msToFill) {
        byte[] image = AndroidFileHelper.inputSDFile(filename);
        if (image == null) {
            RaonLog.d(logTag, NativeSigner.decodeString(""));
            return false;
        }

        String base64Icon = Base64Helper.encodeToString(image);
        msToFill.setIcon(NativeSigner.decodeString("") + base64Icon);
        return true;
    }

	/**
	 * Read <code>MetadataStatement</code> from a file on external memory card.
	 * 
	 * @param filename
	 *            SD card path to Metadata Statement file.
	 * @return <code>MetadataStatement</code> instance or <code>null</code> if
	 *         error occurred.
	 */
	static MetadataStatement readStatementFromFile(String filename){
		MetadataStatement ms = null;

		String statementJson = AndroidFileHelper.readSDFile(filename, "");

        if (statementJson == null) {
            RaonLog.d(logTag,
                    NativeSigner.decodeString(""));
            return null;
        } else {
			try {
                ms = MetadataStatement.fromJSON(statementJson);
			} catch (Exception e) {
                e.printStackTrace();
            }
        }

		return ms;
	}
	
	
	/**
	 * Write input String to SD card.
	 * 
	 * @param filename
	 * @param content
	 * @return true if succeed.
	 */
	static boolean writeFileToSd(String filename, String content) {
		boolean success = AndroidFileHelper.writeSDFile(filename, content, "");

        if (!success) {
            RaonLog.d(logTag,
                    NativeSigner.decodeString(""));
            return false;
        }
		
		return true;
	}
	
	
	/**
	 * Write input byte array to SD card.
	 * @param content
	 * @param filename
	 * @return true if succeed.
	 */
	static boolean writeBytesToSd(byte[] content, String filename) {
        boolean success = AndroidFileHelper.outputSDFile(content, filename);

        if (!success) {
            RaonLog.d(logTag, NativeSigner.decodeString(""));
            return false;
        }

        return true;
    }
}
