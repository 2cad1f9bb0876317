/*
 * Integer ids for twenty layouts, listed and numbered in alphabetical name order. Each id is
 * 2130968576 (0x7F040000) plus its position in the list. So capture is 0x7F040000, and
 * roothash_page, nineteen entries later, is 2130968595 (0x7F040013).
 */
package com.dalleria.resources;

public final class LayoutIds {
    public static final int capture = 2130968576;
    public static final int cmp_page = 2130968577;
    public static final int cmpstart_page = 2130968578;
    public static final int copyphonenum_page = 2130968579;
    public static final int icrp_export = 2130968580;
    public static final int icrp_import = 2130968581;
    public static final int icrp_test = 2130968582;
    public static final int kmmenu_page = 2130968583;
    public static final int ksw_activity_enc = 2130968584;
    public static final int ksw_certitem = 2130968585;
    public static final int ksw_certlist = 2130968586;
    public static final int ksw_certmanager = 2130968587;
    public static final int ksw_certpassword = 2130968588;
    public static final int ksw_certpasswordchange = 2130968589;
    public static final int ksw_filemanager = 2130968590;
    public static final int ksw_main = 2130968591;
    public static final int ksw_selfverify = 2130968592;
    public static final int ksw_vid_input = 2130968593;
    public static final int qrcertcopy_page = 2130968594;
    public static final int roothash_page = 2130968595;
}
