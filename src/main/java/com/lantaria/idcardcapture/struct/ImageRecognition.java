package com.lantaria.idcardcapture.struct;

import com.cardcam.jni.IDCardRcgn;
import com.lantaria.idcardcapture.AES256Utill;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * The recognised fields of an ID card as text, one per RECOG_FIELD_IDCARD in its order. With a key each
 * non-empty field is AES256Utill-encoded; a card of no known type reads "인식실패" as its TYPE, in plain.
 */
public class ImageRecognition {

    public enum RECOG_FIELD_IDCARD {TYPE, NAME, REGISTRATION_NUMBER, ISSUE_DATE, LICENSE_NUMBER, ACFN, ORGANIZATION}

    private static final String[] TYPE_NAMES = {"주민등록증", "운전면허증", "외국인등록증"};
    private static final Charset EUC_KR = Charset.forName("euc-kr");

    private final IDCardRcgn.IDs_Data data;
    private final String key;

    public ImageRecognition(IDCardRcgn.IDs_Data data, String key) {
        this.data = data;
        this.key = key;
    }

    public ArrayList<String> getResultRecognized() throws GeneralSecurityException {
        ArrayList<String> strings = new ArrayList<>();
        if (data.IDtype < 1 || data.IDtype > TYPE_NAMES.length) {
            strings.add("인식실패");
            return strings;
        }
        byte[][] fields = {null, data.IDname, data.IDstr, data.IDdate, data.IDLicense, data.chkstr, data.Organ};
        for (RECOG_FIELD_IDCARD field : RECOG_FIELD_IDCARD.values()) {
            String text = field == RECOG_FIELD_IDCARD.TYPE ? TYPE_NAMES[data.IDtype - 1] : text(fields[field.ordinal()]);
            if (key != null && !text.isEmpty()) {
                text = new String(AES256Utill.AES_Encode(text.getBytes(StandardCharsets.UTF_8), key), StandardCharsets.US_ASCII);
            }
            strings.add(text);
        }
        return strings;
    }

    /** The engine's EUC-KR bytes up to the first NUL, trimmed. */
    private static String text(byte[] bytes) {
        if (bytes == null) return "";
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) end++;
        return new String(bytes, 0, end, EUC_KR).trim();
    }
}
