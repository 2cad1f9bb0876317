package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.context.CustomChallengeContext;

import java.io.UnsupportedEncodingException;

public class SignedRecord extends BaseRecord {
    public String value = "";

    public SignedRecord() {
    }

    public SignedRecord(byte[] bArr) throws CryptoException {
        super(bArr);
    }

    public void setValue(String str) {
        this.value = str;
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

    public String signWith(String str) throws UnsupportedEncodingException {
        return buildSignedPayload(this.issuer, str, CustomChallengeContext.decryptString(""));
    }

    public String signSwapped(String str, String str2) throws UnsupportedEncodingException {
        return buildSignedPayload(this.issuer, str2, str);
    }

    public String buildSignedPayload(SignedDataParser signedDataParser, String str, String str2) throws UnsupportedEncodingException {
        String str3 = new String();
        StringBuilder sb = new StringBuilder();
        sb.append(CustomChallengeContext.decryptString(""));
        sb.append(buildPayload());
        sb.append(str2);
        String obj = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str3);
        sb2.append(obj);
        String obj2 = sb2.toString();
        // attributes are appended in reverse order
        for (int j = signedDataParser.attributeCount - 1; j >= 0; j += -1) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(ASMRequest.decryptString(""));
            sb3.append(new String(signedDataParser.attributes[j]));
            sb3.append(str2);
            String obj3 = sb3.toString();
            StringBuilder sb4 = new StringBuilder();
            sb4.append(obj2);
            sb4.append(obj3);
            obj2 = sb4.toString();
        }
        StringBuilder sb5 = new StringBuilder();
        sb5.append(CustomChallengeContext.decryptString(""));
        sb5.append(new String(signedDataParser.content));
        sb5.append(str2);
        String obj4 = sb5.toString();
        StringBuilder sb6 = new StringBuilder();
        sb6.append(obj2);
        sb6.append(obj4);
        String obj5 = sb6.toString();
        StringBuilder sb7 = new StringBuilder();
        sb7.append(ASMRequest.decryptString(""));
        sb7.append(new String(signedDataParser.signerId));
        String obj6 = sb7.toString();
        StringBuilder sb8 = new StringBuilder();
        sb8.append(obj5);
        sb8.append(obj6);
        return sb8.toString();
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

    public String parseDate(String str, String str2) {
        byte[] bytes = str.getBytes();
        int[] iArr = new int[0];
        if (str == null) {
            return "";
        }
        // two ASCII digits each for year, month, day and hour
        int i = ((bytes[0] - 48) * 10) + (bytes[1] - 48);
        int i2 = ((bytes[2] - 48) * 10) + (bytes[3] - 48);
        int i3 = ((bytes[4] - 48) * 10) + (bytes[5] - 48);
        int i4 = ((bytes[6] - 48) * 10) + (bytes[7] - 48);
        if (i > 50) {
            i += 1900;
        } else {
            i += 2000;
        }
        int i5 = i4 + 9;
        if (i5 > 23) {
            i3 += 1;
        }
        if (i3 > iArr[i2 - 1]) {
            i2 += 1;
        }
        if (i2 > 12) {
            i++;
        }
        String num = new Integer(i).toString();
        if (i2 < 10) {
            StringBuilder sb = new StringBuilder();
            sb.append(num);
            sb.append(CustomChallengeContext.decryptString(""));
            sb.append(i2);
            num = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(num);
            sb2.append(ASMRequest.decryptString(""));
            sb2.append(i2);
            num = sb2.toString();
        }
        if (i3 < 10) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(num);
            sb3.append(CustomChallengeContext.decryptString(""));
            sb3.append(i3);
            return sb3.toString();
        }
        StringBuilder sb4 = new StringBuilder();
        sb4.append(num);
        sb4.append(ASMRequest.decryptString(""));
        sb4.append(i3);
        return sb4.toString();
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

    public String sign(String str) throws UnsupportedEncodingException {
        return getCertificateText(this.subject, str);
    }

    public String getCertificateText(SignedDataParser signedDataParser, String str) throws UnsupportedEncodingException {
        return new String(signedDataParser.certificate);
    }

    public byte[] getCertificateBytes(SignedDataParser signedDataParser) throws UnsupportedEncodingException {
        return signedDataParser.certificate;
    }

    public String getChecksumTrimmed() throws UnsupportedEncodingException {
        String segments = concatSegments(this.subject, this.value, CustomChallengeContext.decryptString(""));
        return segments.substring(0, segments.length() - 1);
    }

    public String buildMac(String str) throws UnsupportedEncodingException {
        return concatSegments(this.subject, str, ASMRequest.decryptString(""));
    }

    public String buildWithTerminator(String str, String str2) throws UnsupportedEncodingException {
        return concatSegments(this.subject, str, str2);
    }

    public String concatSegments(SignedDataParser signedDataParser, String str, String str2) throws UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = signedDataParser.attributeCount - 1; j >= 0; j += -1) {
            stringBuffer.append(ASMRequest.decryptString(""));
            stringBuffer.append(new String(signedDataParser.attributes[j]));
            stringBuffer.append(str2);
        }
        return stringBuffer.toString();
    }

    public String getSignedInfoSuffix() throws UnsupportedEncodingException {
        return buildSignedPayload(this.subject, this.value, ASMRequest.decryptString(""));
    }

    public String buildSuffix(String str) throws UnsupportedEncodingException {
        return buildSignedPayload(this.subject, str, CustomChallengeContext.decryptString(""));
    }

    public String concatWith(String str, String str2) throws UnsupportedEncodingException {
        return buildSignedPayload(this.subject, str, str2);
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
        byte[] bArr = new byte[20];
        System.arraycopy(keyData, keyData.length - 20, bArr, 0, 20);
        return bArr;
    }
}
