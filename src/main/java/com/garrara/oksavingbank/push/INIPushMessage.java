package com.garrara.oksavingbank.push;

/**
 * <p><span style="white-space:nowrap;font-weight:bold;">규격.</span></p>
 * <ol>
 * <li>PushAgent로부터 수신한 Message 정보를 담는 class이다. </li>
 * </ol>
 */
public class INIPushMessage {
    /**
     * DB내의 ROW ID.
     */
    public long mRowID;

    /**
     * push Message ID.
     */
    public String mPushId;

    /**
     * 서버로부터 수신한 원본 메시지.
     */
    public String mMessage;

    /**
     * 사용자Data Body Json String.
     */
    public String mData;

    /**
     * MSG Return TYPE.<br>
     * 2, 3이면 읽음처리 Broadcast를 발송한다.
     */
    public int mReplyType;

    /**
     * 메시지 코드.
     */
    public String mCode;

    /**
     * 수신자가 읽었는지 여부.
     */
    public boolean mIsRead;

    /**
     * 읽음처리 시 전달하는 IP주소.
     */
    public String mLegacyIp;

    /**
     * 읽음처리 시 전달하는 PORT.
     */
    public int mLegacyPort;

    /**
     * 메시지 ID.
     */
    public String mMsgId;

    /**
     * 발생시간.
     */
    public String mSubTime;

}
