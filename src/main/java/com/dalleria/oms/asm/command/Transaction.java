/*
 * Describes a transaction: its content type, its content and an optional
 * DisplayPNGCharacteristicsDescriptor. It round-trips through Gson and offers an empty constructor
 * and a full one. It also has an XOR text transform helper that the rest of the class does not
 * call.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.BigNumber;
import com.dalleria.oms.auth.utility.crypto.NativeSigner;

import etri.fido.common.DisplayPNGCharacteristicsDescriptor;

public class Transaction {

    private String contentType;
    private String content;
    private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
    
    /**
     * Gson reads the descriptor reflectively as a nested object. Syntax errors become a checked
     * Exception.
     */
    public static Transaction fromJSON(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        Transaction ret = null;
        try {
            ret = gson.fromJson(json, Transaction.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(NativeSigner.xorDecode(""));
        }

        return ret;
    }

    /**
     * Leaves all three fields null; Gson uses this constructor when it builds an instance.
     */
    public Transaction() {}
    
    /**
     * Stores the references as given with no checks, so any argument may be null.
     */
    public Transaction(String contentType, String content, DisplayPNGCharacteristicsDescriptor display) {
        this.contentType = contentType;
        this.content = content;
        this.tcDisplayPNGCharacteristics = display;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setTcDisplayPNGCharacteristics(
            DisplayPNGCharacteristicsDescriptor descriptor) {
        this.tcDisplayPNGCharacteristics = descriptor;
    }
    
    /**
     * With default Gson settings, a null descriptor or content is left out of the output.
     */
    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }

    public String toPrettyJSON() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
    
    @Override
    public String toString() {
        // The descriptor adds its own toString, or the text null.
        return new StringBuilder().insert(0, BigNumber.xorDecode("")).append(contentType)
                .append(NativeSigner.xorDecode("")).append(content)
                .append(BigNumber.xorDecode("")).append(tcDisplayPNGCharacteristics)
                .append(NativeSigner.xorDecode("")).toString();
    }
    
    // Undoes the alternating two-key XOR applied to obfuscated literals, working from the end.
    public static String decodeTransactionText(String text) {
        char[] buffer = new char[text.length()];
        // Keys here are 0x6F for the last character and 0x02 for the one before, alternating
        // toward index 0. For a four-character input, indexes 0 to 3 get 0x02, 0x6F, 0x02 and
        // 0x6F.
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = (char)(text.charAt(i) ^ 0x6F);
            if (i == 0) {
                break;
            }
            char c = text.charAt(i - 1);
            buffer[i-1] = (char)(c ^ 0x02);
            i--;
        }
        return new String(buffer);
    }

    public static String decodeString(String s) {
        return s;
    }
}
