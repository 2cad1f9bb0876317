package com.garrara.oksavingbank.push.support;

/**
 * The values are JSON key names read from the push data in XNotification.generateNotification, so
 * they must match the incoming payload exactly.
 */
public class XConstans {

    /**==============================
     *  APP PUSH
     * -------------------------------*/
    /** 통지 메시지 제목 (title) */
    public static final String notiMsgTitle = "notiMsgTitle";

    /**통지 메시지 이미지 url (img url) */
    public static final String notiImgUrl = "notiImgUrl";

    /** 통지 메시지 링크 url */
    public static final String notiLnkUrl = "notiLnkUrl";

    /** 통지 메시지 옵션 값 */
    public static final String notiOptVal = "notiOptVal";

    /** 통지 메시지 종류 (조건 분기용) */
    public static final String notiType = "notiType";

    /** 통지 메시지 배지 개수 */
    public static final String badgeCnt = "badgeCnt";

    /** 통지 메시지 데이터 내용 */
    public static final String dataContent = "dataContent";

    /** 구분 코드 */
    public static final String gubunCd = "gubunCd";
}
