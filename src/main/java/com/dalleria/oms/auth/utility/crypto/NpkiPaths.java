/*
 * Holds string constants for locating certificate folders. They come in four forms: absolute paths
 * under /sdcard/NPKI, the same folders relative to a storage root, bare per-issuer folder names,
 * and USER subfolders below each issuer folder. Callers read them as compile-time constants.
 */
package com.dalleria.oms.auth.utility.crypto;

// ================================================================
// NpkiPaths - NPKI 디렉토리 경로 상수
// ================================================================
public interface NpkiPaths {
    /**
     * Absolute per-issuer directories; the matching USER subdirectories appear further down.
     */
    String SIGN_KOREA_DIR       = "/sdcard/NPKI/SignKorea";
    String KICA                 = "KICA";
    String KISA_DIR             = "/sdcard/NPKI/KISA";
    String CROSS_CERT_DIR       = "/sdcard/NPKI/CrossCert";
    String NPKI_DIR             = "/sdcard/NPKI";
    /**
     * Relative forms without the leading /sdcard/ prefix, for joining onto another root.
     */
    String TRADE_SIGN_DIR2      = "NPKI/TradeSign";
    String CROSS_CERT_DIR2      = "NPKI/CrossCert";
    String SIGN_KOREA_DIR2      = "NPKI/SignKorea";
    String NCASIGN_USER_DIR     = "/sdcard/NPKI/NCASign/USER";
    String YESSIGN_DIR          = "/sdcard/NPKI/yessign";
    String EMPTY1               = "";
    String CROSS_CERT_STR       = "CrossCert";
    String YESSIGN_DIR2         = "NPKI/yessign";
    String EMPTY2               = "";
    String TRADE_SIGN_STR       = "TradeSign";
    String EMPTY3               = "";
    String EMPTY4               = "";
    String YESSIGN_STR          = "yessign";
    /**
     * Each USER directory is its issuer directory followed by /USER, e.g. KICA_USER_DIR is
     * KICA_DIR plus /USER.
     */
    String TRADE_SIGN_USER_DIR  = "/sdcard/NPKI/TradeSign/USER";
    String KICA_USER_DIR        = "/sdcard/NPKI/KICA/USER";
    String CROSS_CERT_USER_DIR  = "/sdcard/NPKI/CrossCert/USER";
    String SIGN_KOREA_STR       = "SignKorea";
    String SIGN_KOREA_USER_DIR  = "/sdcard/NPKI/SignKorea/USER";
    String EMPTY5               = "";
    String YESSIGN_USER_DIR     = "/sdcard/NPKI/yessign/USER";
    String USER_STR             = "USER";
    String EMPTY6               = "";
    String KICA_DIR             = "/sdcard/NPKI/KICA";
    String TRADE_SIGN_DIR       = "/sdcard/NPKI/TradeSign";
    String KISA_STR             = "KISA";
}
