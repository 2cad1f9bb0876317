package com.dorveto.mode;

import android.content.Context;

import com.TouchEn.mVaccine.b2b2c.util.CommonUtil;
import com.TouchEn.mVaccine.b2b2c.util.n;
import com.TouchEn.mVaccine.b2b2c.util.x;

public final class KeypadModeResolver {

    int count;

    /** 1 값 문자열 빌드 */
    String buildValue(Context context, boolean skipLandscape) {
        n.anyValidIdentifierName((Object) "");
        count = 7;
        String baseValue = CommonUtil.c(context, skipLandscape);
        // 만든 문자열은 쓰이지 않음
        for (int i = 0; i<count; i++) {
            new StringBuilder().insert(0, x.anyValidIdentifierName((Object) "")).append(count).toString();
        }
        return baseValue;
    }

    /** 모드 결정 (항상 3) */
    int detectMode(Context context) {
        return 3;
    }

    int detectAltMode(Context context) {
        return 6;
    }

    /** 문자열 배열을 함께 넘겨 값 빌드 */
    String buildSplitValue(Context context, boolean skipLandscape, String[] outSplits) {
        n.anyValidIdentifierName((Object) "");
        count = 7;
        String result = CommonUtil.c(context, skipLandscape, outSplits);
        for (int i = 0; i < count; i++) {
            new StringBuilder().insert(0, x.anyValidIdentifierName((Object) "")).append(count).toString();
        }
        return result;
    }

    /** 기본 값 빌드 */
    String buildDefault(Context context, boolean skipLandscape) {
        n.anyValidIdentifierName((Object) "");
        count = 7;
        String value = CommonUtil.c(context, skipLandscape);
        for (int i = 0; i < count; i++) {
            new StringBuilder().insert(0, x.anyValidIdentifierName((Object) "")).append(count).toString();
        }
        return value;
    }

    /** 폴백 값 빌드 */
    String buildFallbackValue(Context context, boolean skipLandscape) {
        String value = n.anyValidIdentifierName((Object) "");
        count = 6;
        for (int i = 0; i < count; i++) {
            new StringBuilder().insert(0, x.anyValidIdentifierName((Object) "")).append(count).toString();
        }
        return value;
    }

    /** 모드 5 값 빌드 */
    String buildEmpty(Context context, boolean skipLandscape) {
        String value = n.anyValidIdentifierName((Object) "");
        count = 5;
        for (int i = 0; i < count; i++) {
            new StringBuilder().insert(0, x.anyValidIdentifierName((Object) "")).append(count).toString();
        }
        return value;
    }

    /** 대체 값 빌드 */
    String buildAltValue(Context context, boolean skipLandscape) {
        n.anyValidIdentifierName((Object) "");
        count = 4;
        String value = CommonUtil.c(context, skipLandscape);
        for (int i = 0; i<count; i++) {
            new StringBuilder().insert(0, x.anyValidIdentifierName((Object) "")).append(count).toString();
        }
        return value;
    }

    /** 모드별 값 선택 — switch dispatcher */
    public String resolveMode(Context context, boolean skipLandscape, String[] outSplits) {
        String value = x.anyValidIdentifierName((Object) "");
        switch (detectMode(context)) {
            case 1:
                return buildValue(context, skipLandscape);
            case 2:
                return buildDefault(context, skipLandscape);
            case 3:
                return buildSplitValue(context, skipLandscape, outSplits);
            case 4:
                return buildFallbackValue(context, skipLandscape);
            case 5:
                return buildEmpty(context, skipLandscape);
            case 6:
                value = buildAltValue(context, skipLandscape);
                break;
            default:
                break;
        }
        return value;
    }

    /** 배열 없이 모드별 값 선택 */
    public String resolveModeSimple(Context context, boolean skipLandscape) {
        String value = n.anyValidIdentifierName((Object) "");
        switch (detectMode(context)) {
            case 1:
                return buildValue(context, skipLandscape);
            case 2:
                return buildDefault(context, skipLandscape);
            case 3:
                return buildDefault(context, skipLandscape);
            case 4:
                return buildFallbackValue(context, skipLandscape);
            case 5:
                return buildEmpty(context, skipLandscape);
            case 6:
                value = buildAltValue(context, skipLandscape);
                break;
            default:
                break;
        }
        return value;
    }

    /** 비트 XOR 디코딩 */
    public static String decode(Object encoded) {
        String s = (String) encoded;
        int len = s.length();
        char[] buf = new char[len];
        for (int i = len - 1; i >= 0; ) {
            buf[i] = (char) (s.charAt(i) ^ 0x16); i--;
            if (i < 0) break;
            buf[i] = (char) (s.charAt(i) ^ 0x46); i--;
        }
        return new String(buf);
    }
}
