package com.dalleria.oms.auth.utility.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import shared.text.util.MessageStrings;

/**
 * 인증서 정보를 저장하고 있는 클래스입니다.
 */
public class CertInfo extends SignedRecord {
    private String label;
    private String subject;
    private String issuer;
    private boolean valid;
    private boolean flag;
    private String serialNumber;
    private int expiryState;
    private String userName;

    /**
     * 생성자
     *
     * @param data  인증서 데이터
     * @param label 인증서 Label
     * @throws CryptoException
     */
    public CertInfo(byte[] data, String label) throws CryptoException {
        super(data);
        this.label = label;
    }

    /**
     * description:인증서 Label을 가져오는 메소드입니다.
     *
     * @return Label
     */
    public String getLabel() {
        return label;
    }

    /**
     * description: 인증서명을 가져와 저장한 뒤 리턴하는 메소드입니다.
     *
     * @return 인증서명
     * @throws CryptoException
     */
    @Override
    public String detectType() throws CryptoException {
        userName = super.detectType();
        return userName;
    }

    /**
     * description: 인증서 시리얼 번호를 가져오는 메소드입니다.
     *
     * @return 시리얼 번호
     * @throws UnsupportedEncodingException
     */
    public String getSerialNumber() throws UnsupportedEncodingException {
        serialNumber = super.getTrimmedText();
        return serialNumber;
    }

    /**
     * description: 인증서 대상(Subject)을 가져오는 메소드입니다.
     *
     * @return Subject
     * @throws UnsupportedEncodingException
     */
    public String getSubject() throws UnsupportedEncodingException {
        subject = super.getNameText();
        return subject;
    }

    /**
     * description: 인증서 발행자(Issuer)를 가져오는 메소드입니다.
     *
     * @return Issuer
     */
    public String getIssuer() {
        issuer = super.formatDateDotted();
        return issuer;
    }

    /**
     * description: 저장된 일시가 현재 시각보다 뒤가 아닌지 여부를 리턴하는 메소드입니다.
     *
     * @return 현재 시각보다 뒤가 아니면 true
     */
    public boolean isValid() {
        int year, month, date, hour, min, sec;
        String strVal = new String(this.validTo);

        year = Integer.parseInt(TlvInfo.xorDecode("") + strVal.substring(0, 2));
        month = Integer.parseInt(strVal.substring(2, 4)) - 1;
        date = Integer.parseInt(strVal.substring(4, 6));
        hour = Integer.parseInt(strVal.substring(6, 8));
        min = Integer.parseInt(strVal.substring(8, 10));
        sec = Integer.parseInt(strVal.substring(10, 12));

        GregorianCalendar toDay = new GregorianCalendar(year, month, date);
        toDay.set(Calendar.HOUR_OF_DAY, hour);
        toDay.set(Calendar.MINUTE, min);
        toDay.set(Calendar.SECOND, sec);

        valid = toDay.after(new GregorianCalendar()) ? false : true;

        return valid;
    }

    /**
     * description: flag 값을 리턴하는 메소드입니다.
     *
     * @return flag
     */
    public boolean isFlag() {
        return flag;
    }

    /**
     * description: 인증서 만료여부 결과값에 따라 반환되는 상태를 가져오는 메소드입니다.
     *
     * @return 1 : 31일 초과 남음, 0 : 31일 이내 남음, -1 : 만료됨
     */
    public int getExpiryState() {
        int year, month, date, hour, min, sec;
        String strVal = new String(this.validTo);

        year = Integer.parseInt(MessageStrings.decodeMessage("") + strVal.substring(0, 2));
        month = Integer.parseInt(strVal.substring(2, 4)) - 1;
        date = Integer.parseInt(strVal.substring(4, 6));
        hour = Integer.parseInt(strVal.substring(6, 8));
        min = Integer.parseInt(strVal.substring(8, 10));
        sec = Integer.parseInt(strVal.substring(10, 12));

        GregorianCalendar toDay = new GregorianCalendar(year, month, date);
        toDay.set(Calendar.HOUR_OF_DAY, hour);
        toDay.set(Calendar.MINUTE, min);
        toDay.set(Calendar.SECOND, sec);

        long diff = toDay.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();
        if (diff >= 0) {
            if (diff > 1000L * 60 * 60 * 24 * 31) {
                expiryState = 1;
            } else {
                expiryState = 0;
            }
        } else if (diff < 0) {
            expiryState = -1;
        }

        return expiryState;
    }
}
