/*
 * Shared constants for the ASM layer: integer codes, the intent action and MIME types, bundle and
 * JSON key names, failure flag keys and string arrays. Other classes read them directly. The
 * finger helper switches on CODE_ZERO_HB, CODE_1_TC, CODE_MINUS_ONE, CODE_MINUS_TWO and
 * CODE_THREE_MINUS, and uses CODE_FOUR as a handler message code. isPreDlgHelper scans
 * EMPTY_STRINGS_B. Several fields are not final, so they act as process-wide mutable state.
 */
package com.dalleria.oms.asm;

public class AsmConstants {
    /**
     * Several codes share a value under different names: CODE_FOUR and CODE_FOUR_S are 4,
     * CODE_FIVE and CODE_FIVE_SB are 5, CODE_SIX_HA and CODE_6_JA are 6, CODE_THREE_E and CODE_3_G
     * are 3, and CODE_ONE and CODE_1_TC are 1. Because of this, two of a pair cannot appear as
     * separate case labels in one switch.
     */
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX_HA = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE_E = 3;
    public static final String BLANK_F = "";
    public static final String BLANK_C = "";
    public static final String BLANK_CB = "";
    public static final String BLANK_D = "";
    public static final String BLANK_K = "";
    public static final String BLANK_L = "";
    public static final String BLANK_QB = "";
    public static final String BLANK_RA = "";
    public static final String BLANK_SA = "";
    public static final String BLANK_TA = "";
    public static final String BLANK_TB = "";
    public static final String BLANK_U = "";
    public static final String BLANK_V = "";
    public static final String BLANK_WA = "";
    public static final String BLANK_YA = "";
    public static final String BLANK_ZA = "";
    public static final String BLANK_HC = "";
    public static final String BLANK_FC = "";
    public static final String BLANK_JC = "";
    public static final int CODE_20000 = 20000;
    public static final int CODE_3_G = 3;
    /**
     * In the finger helper's switches, 0 means success and 1 means cancel. -1, -2 and -3 map to
     * the verify, wrap and custom-key failure flags. CODE_MINUS_FIVE has no case of its own and
     * goes to the default internal-error branch.
     */
    public static final int CODE_THREE_MINUS = -3;
    public static final int CODE_FOUR_S = 4;
    public static final int CODE_FIVE_SB = 5;
    public static final int CODE_MINUS_ONE = -1;
    public static final int CODE_ZERO_HB = 0;
    public static final int CODE_1_TC = 1;
    public static final int CODE_MINUS_TWO = -2;
    public static final int CODE_6_JA = 6;
    public static final int CODE_MINUS_FIVE = -5;

    /**
     * Not final, so this counter is shared, writable state for the whole process.
     */
    public static int LOCK_COUNT = 0;

    /**
     * These are the intent action and MIME types of the FIDO UAF client-to-ASM intent binding.
     */
    public static final String INTENT_FIDO_OPERATION = "org.fidoalliance.intent.FIDO_OPERATION";
    public static final String MIME_UAF_ASM_JSON = "application/fido.uaf_asm+json";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    public static final String MIME_IMAGE_PNG = "image/png";

    /**
     * Key names for bundles and JSON. Lookups are case-sensitive, so KEY_LOCK_STATUS_LOWER and
     * KEY_LOCK_STATUS name different entries.
     */
    public static final String KEY_SERVICE_URL = "serviceURL";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_SITE_ID = "site_id";
    public static final String KEY_KEY_ID = "key_id";
    public static final String KEY_TRANSACTION_ID = "transaction_id";
    public static final String KEY_USERNAME_INDEX = "usernameindex";
    public static final String KEY_AAID = "aaid";
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_RESULT_MSG = "resultMsg";
    public static final String KEY_RESULT_DATA = "resultData";
    public static final String KEY_ADDITIONAL_INFO_CERT = "additionalinfo_cert";
    public static final String KEY_ADDITIONAL_INFO = "additionalinfo";
    public static final String KEY_ADDITIONAL_INFO_CHALLENGE = "additionalinfo_challenge";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_LIMIT_TARGET = "limitTarget";
    public static final String KEY_FINAL_RESULT = "final_result";
    public static final String KEY_WRAP_KEY = "wrap_key";
    public static final String KEY_UV_TOKEN = "uvtoken";
    public static final String KEY_INTERNAL_ERROR_CODE = "internalerrorcode";
    public static final String KEY_REPORT_LOCAL_AUTH_FAIL = "reportLocalAuthFail";
    public static final String KEY_LOCAL_FAIL_CNT = "localFailCnt";
    public static final String KEY_LOCAL_FAIL_TYPE = "localFailType";
    public static final String KEY_LOCAL_FAIL_ALLOW_CNT = "localFailAllowCnt";
    public static final String KEY_LOCAL_FAIL_LOCK_TIME = "localFailLockTime";
    public static final String KEY_LOCK_STATUS_LOWER = "lockstatus";
    public static final String KEY_JOB = "job";
    public static final String KEY_PACKAGE_NAME = "packageNm";
    public static final String KEY_SAMSUNG_FAIL_CODE = "samsungfailcode";

    public static final String KEY_LOCK_STATUS = "lockStatus";
    public static final String KEY_LOCK_DATE = "lockDt";
    /**
     * These repeat the text of earlier keys (additionalinfo_challenge, additionalinfo_cert,
     * resultCode, resultMsg). A value stored under one name is therefore read back under its twin.
     */
    public static final String KEY_ADDITIONAL_INFO_CHALLENGE_2 = "additionalinfo_challenge";
    public static final String KEY_ADDITIONAL_INFO_CERT_2 = "additionalinfo_cert";
    public static final String KEY_LOCK_STATUS_INFO = "lockstatusinfo";
    public static final String KEY_RESULT_CODE_2 = "resultCode";
    public static final String KEY_RESULT_MSG_2 = "resultMsg";

    /**
     * Boolean flag keys for result bundles. The finger helper sets USER_CANCEL, VERIFY_FAIL,
     * WRAP_FAIL, CUSTOM_KEY_FAIL and INTERNAL_ERROR in the Bundle it posts to its handler.
     */
    public static final String NETWORK_ERROR = "networkerror";
    public static final String LICENSE_FAIL = "licensefail";
    public static final String INTERNAL_ERROR = "internalerror";
    public static final String WRAP_FAIL = "wrapfail";
    public static final String VERIFY_FAIL = "verifyfail";
    public static final String CUSTOM_KEY_FAIL = "customkeyfail";
    public static final String SAMSUNG_FAIL = "samsungfail";
    public static final String USER_CANCEL = "usercancel";
    public static final String USER_CONFIRM = "userconfirm";

    /**
     * These arrays are public and not final, so both the reference and the elements can be
     * replaced at run time. EMPTY_STRINGS_B is the list that isPreDlgHelper matches against.
     */
    public static String[] EMPTY_STRINGS_A = new String[] {
            "", "", "", "", "", "", ""
    };
    public static String[] EMPTY_STRINGS_B = new String[] {
            "", "", "", "", "", "", "", "", "", ""
    };
    public static String[] EMPTY_STRINGS_C = new String[] {
            ""
    };

    /**
     * Mutable process-wide flag that starts at 1.
     */
    public static int STATE_FLAG = 1;
}
