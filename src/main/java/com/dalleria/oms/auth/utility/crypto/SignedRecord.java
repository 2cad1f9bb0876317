package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.context.CustomChallengeContext;

import java.io.UnsupportedEncodingException;

public class SignedRecord extends BaseRecord {
    public String value = "";

    public SignedRecord() {
    }

    public SignedRecord(byte[] encoded) throws CryptoException {
        super(encoded);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getSerial() {
        StringBuilder sb = new StringBuilder();
        sb.append(CustomChallengeContext.decryptString(""));
        sb.append(this.serial);
        return new String(sb.toString());
    }

    public String getDigestHex() {
        return HexCodec.toLowerSeparatedHex(this.digest);
    }

    public String getIdentifier() {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(this.identifier);
        return new String(sb.toString());
    }

    public String getName() {
        return this.name;
    }

    public String getSignedInfo() throws UnsupportedEncodingException {
        return buildSignedPayload(this.issuer, this.value, ASMRequest.decryptString(""));
    }

    public String signWith(String value) throws UnsupportedEncodingException {
        return buildSignedPayload(this.issuer, value, CustomChallengeContext.decryptString(""));
    }

    public String signSwapped(String separator, String value) throws UnsupportedEncodingException {
        return buildSignedPayload(this.issuer, value, separator);
    }

    public String buildSignedPayload(SignedDataParser signedDataParser, String value, String separator) throws UnsupportedEncodingException {
        String payload = CustomChallengeContext.decryptString("") + buildPayload() + separator;
        // attributes are appended in reverse order
        for (int j = signedDataParser.attributeCount - 1; j >= 0; j += -1) {
            payload += ASMRequest.decryptString("") + new String(signedDataParser.attributes[j]) + separator;
        }
        payload += CustomChallengeContext.decryptString("") + new String(signedDataParser.content) + separator;
        return payload + ASMRequest.decryptString("") + new String(signedDataParser.signerId);
    }

    public String formatDateYmd() {
        String rawByIndex = getRawByIndex(0);
        StringBuilder sb = new StringBuilder();
        sb.append(ASMRequest.decryptString(""));
        sb.append(rawByIndex.substring(0, 2));
        sb.append(CustomChallengeContext.decryptString(""));
        sb.append(rawByIndex.substring(2, 4));
        sb.append(ASMRequest.decryptString(""));
        sb.append(rawByIndex.substring(4, 6));
        sb.append(CustomChallengeContext.decryptString(""));
        return sb.toString();
    }

    public String getPart(int i) {
        return getRawByIndex(i);
    }

    public String formatDateDotted() {
        String dateByIndex = getDateByIndex(0);
        StringBuilder sb = new StringBuilder();
        sb.append(CustomChallengeContext.decryptString(""));
        sb.append(dateByIndex.substring(0, 2));
        sb.append(ASMRequest.decryptString(""));
        sb.append(dateByIndex.substring(2, 4));
        sb.append(CustomChallengeContext.decryptString(""));
        sb.append(dateByIndex.substring(4, 6));
        sb.append(ASMRequest.decryptString(""));
        return sb.toString();
    }

    public String getDatePart(int i) {
        return getDateByIndex(i);
    }

    public String getDateByIndex(int i) {
        if (i == 0) {
            return new String(this.validTo);
        }
        if (i == 1) {
            return parseDate(new String(this.validTo), ASMRequest.decryptString(""));
        }
        return i == 2 ? parseDate(new String(this.validTo), CustomChallengeContext.decryptString("")) : "";
    }

    public String getRawByIndex(int i) {
        if (i == 0) {
            return new String(this.validFrom);
        }
        if (i == 1) {
            return parseDate(new String(this.validFrom), CustomChallengeContext.decryptString(""));
        }
        return i == 2 ? parseDate(new String(this.validFrom), ASMRequest.decryptString("")) : "";
    }

    public String parseDate(String date, String str2) {
        byte[] bytes = date.getBytes();
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if (date == null) {
            return "";
        }
        // two ASCII digits each for year, month, day and hour
        int year = ((bytes[0] - 48) * 10) + (bytes[1] - 48);
        int month = ((bytes[2] - 48) * 10) + (bytes[3] - 48);
        int day = ((bytes[4] - 48) * 10) + (bytes[5] - 48);
        int hour = ((bytes[6] - 48) * 10) + (bytes[7] - 48);
        if (year > 50) {
            year += 1900;
        } else {
            year += 2000;
        }
        if (hour + 9 > 23) {
            day += 1;
        }
        if (day > daysInMonth[month - 1] + (month == 2 && year % 4 == 0 ? 1 : 0)) {
            day = 1;
            month += 1;
        }
        if (month > 12) {
            month = 1;
            year++;
        }
        String num = new Integer(year).toString();
        if (month < 10) {
            num = num + CustomChallengeContext.decryptString("") + month;
        } else {
            num = num + ASMRequest.decryptString("") + month;
        }
        if (day < 10) {
            return num + CustomChallengeContext.decryptString("") + day;
        }
        return num + ASMRequest.decryptString("") + day;
    }

    public int getLength() {
        return FileUtil.dateDiff(ASMRequest.decryptString("").getBytes(), this.validTo);
    }

    public String buildPayload() throws UnsupportedEncodingException {
        return getCertificateText(this.subject, this.value);
    }

    public String getTrimmedText() throws UnsupportedEncodingException {
        byte[] certificateBytes = getCertificateBytes(this.subject);
        int indexOf = new String(FileUtil.decodeUtf8(certificateBytes, certificateBytes.length)).indexOf(CustomChallengeContext.decryptString(""));
        if (indexOf < 0) {
            return new String(FileUtil.decodeUtf8(certificateBytes, certificateBytes.length)).substring(0);
        }
        return new String(FileUtil.decodeUtf8(certificateBytes, certificateBytes.length)).substring(0, indexOf);
    }

    public String sign(String value) throws UnsupportedEncodingException {
        return getCertificateText(this.subject, value);
    }

    public String getCertificateText(SignedDataParser signedDataParser, String value) throws UnsupportedEncodingException {
        return new String(signedDataParser.certificate);
    }

    public byte[] getCertificateBytes(SignedDataParser signedDataParser) throws UnsupportedEncodingException {
        return signedDataParser.certificate;
    }

    public String getChecksumTrimmed() throws UnsupportedEncodingException {
        String segments = concatSegments(this.subject, this.value, CustomChallengeContext.decryptString(""));
        return segments.substring(0, segments.length() - 1);
    }

    public String buildMac(String value) throws UnsupportedEncodingException {
        return concatSegments(this.subject, value, ASMRequest.decryptString(""));
    }

    public String buildWithTerminator(String value, String terminator) throws UnsupportedEncodingException {
        return concatSegments(this.subject, value, terminator);
    }

    public String concatSegments(SignedDataParser signedDataParser, String value, String separator) throws UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = signedDataParser.attributeCount - 1; j >= 0; j += -1) {
            stringBuffer.append(ASMRequest.decryptString(""));
            stringBuffer.append(new String(signedDataParser.attributes[j]));
            stringBuffer.append(separator);
        }
        return stringBuffer.toString();
    }

    public String getSignedInfoSuffix() throws UnsupportedEncodingException {
        return buildSignedPayload(this.subject, this.value, ASMRequest.decryptString(""));
    }

    public String buildSuffix(String value) throws UnsupportedEncodingException {
        return buildSignedPayload(this.subject, value, CustomChallengeContext.decryptString(""));
    }

    public String concatWith(String value, String separator) throws UnsupportedEncodingException {
        return buildSignedPayload(this.subject, value, separator);
    }

    public String getNumberHex() {
        return HexCodec.toLowerSeparatedHex(this.numberBytes);
    }

    public byte[] getNumberBytes() {
        return this.numberBytes;
    }

    public BigNumber createCertificate() throws CryptoException {
        return new BigNumber(this.numberBytes);
    }

    public String getAlgorithmOidHex() {
        return HexCodec.toLowerSeparatedHex(this.keyInfo.algorithm.oid);
    }

    public String detectType() throws CryptoException {
        BerCodec berCodec = new BerCodec();
        byte[] oid = this.keyInfo.algorithm.oid;
        if (berCodec.compareArrays(oid, TagTable.tagJa) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagSa) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagKa) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagXa) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagN) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagQa) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagMa) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagFa) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagA) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagOa) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagO) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagQ) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagH) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagD) == 0) {
            return new String(ASMRequest.decryptString(""));
        }
        if (berCodec.compareArrays(oid, TagTable.tagW) == 0) {
            return new String(CustomChallengeContext.decryptString(""));
        }
        return new String(ASMRequest.decryptString(""));
    }

    public String getNameText() throws UnsupportedEncodingException {
        return getContentText(this.issuer);
    }

    public String getSubjectText() throws UnsupportedEncodingException {
        return getContentText(this.subject);
    }

    public String getContentText(SignedDataParser signedDataParser) throws UnsupportedEncodingException {
        return new String(signedDataParser.content);
    }

    public byte[] getSignatureBytes() {
        return this.signatureBytes;
    }

    public byte[] getTbsBytes() {
        return this.tbsBytes;
    }

    public byte[] getEncodedBytes() {
        return this.encodedBytes;
    }

    public byte[] getKeyData() {
        return this.keyInfo.keyData;
    }

    public byte[] getTail20() {
        byte[] keyData = getKeyData();
        byte[] tail = new byte[20];
        System.arraycopy(keyData, keyData.length - 20, tail, 0, 20);
        return tail;
    }
}
