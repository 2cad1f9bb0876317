package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/** Korean texts of the module's messages. */
final class KoreanTranslator implements MessageTranslator {
    @Override
    public String TranslateICRPErrorMessage(String message) {
        return "인증서 이동 오류: " + message;
    }

    @Override
    public String TranslateKSExceptionErrorMessage(int errorCode) {
        switch (errorCode) {
            case RSKSWException.RSKSW_ERR_INVALID_PASSWORD:
                return "인증서 비밀번호가 일치하지 않습니다.";
            case RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED:
                return "비밀번호 변경에 실패하였습니다.";
            case RSKSWException.RSKSW_ERR_SIGN_FAILED:
                return "전자서명에 실패하였습니다.";
            default:
                return "인증서 모듈 오류";
        }
    }

    @Override
    public String TranslatePolicy(byte[] policy) {
        return "정책 " + new String(policy);
    }

    @Override
    public String TranslateDate(int year, int month, int day, int hour, int minute, int second) {
        return String.format("%04d년 %02d월 %02d일 %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
