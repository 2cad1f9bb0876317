/*
 * Integer ids for thirty strings, in alphabetical name order, rising by one from 2131034112
 * (0x7F050000) to 2131034141 (0x7F05001D). The upper half, 0x7F05, differs from that of the
 * colour, drawable and layout ids, so no value repeats among these classes.
 */
package com.dalleria.resources;

public final class StringIds {
    public static final int app_name = 2131034112;
    /**
     * The five error_ ids form one unbroken run at offsets 1 to 5, from 2131034113 to 2131034117.
     */
    public static final int error_invalid_authcode = 2131034113;
    public static final int error_invalid_refnum = 2131034114;
    public static final int error_null_authcode = 2131034115;
    public static final int error_null_pwd = 2131034116;
    public static final int error_null_refnum = 2131034117;
    public static final int str_authCode = 2131034118;
    public static final int str_certpwd = 2131034119;
    public static final int str_changetitle = 2131034120;
    public static final int str_checktitle = 2131034121;
    public static final int str_cmptitle = 2131034122;
    public static final int str_copyidvtitle = 2131034123;
    public static final int str_copyphonenumtitle = 2131034124;
    public static final int str_crltitle = 2131034125;
    public static final int str_enctitle = 2131034126;
    public static final int str_guide_input_idv = 2131034127;
    public static final int str_guide_move1 = 2131034128;
    public static final int str_infotitle = 2131034129;
    public static final int str_ircp = 2131034130;
    public static final int str_issuetitle = 2131034131;
    public static final int str_mgmttitle = 2131034132;
    /**
     * The three str_progress_ ids are consecutive, from 2131034133 to 2131034135.
     */
    public static final int str_progress_copy = 2131034133;
    public static final int str_progress_issue = 2131034134;
    public static final int str_progress_sign = 2131034135;
    public static final int str_pwd = 2131034136;
    public static final int str_pwdtitle = 2131034137;
    public static final int str_qrcopy = 2131034138;
    public static final int str_refNum = 2131034139;
    public static final int str_selftitle = 2131034140;
    public static final int str_signtitle = 2131034141;
}
