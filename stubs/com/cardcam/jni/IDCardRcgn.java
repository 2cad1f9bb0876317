// Stand-in for the cardcam ID card recognition engine (com.cardcam.jni.IDCardRcgn, a native vendor library):
// a plain stand-in. It holds no licence: initRcgn always refuses (-1, package not allowed), so the capture
// screen stops at its own refusal notice. The other calls find nothing and read nothing.
package com.cardcam.jni;

import android.app.Activity;

public class IDCardRcgn {

    /** One recognition's options (in) and fields, rects and image (out), as the engine fills them. */
    public static class IDs_Data {
        public int MaskOpt;
        public int ColorCheckOpt;
        public int DrvKindOpt;
        public int IDtype;
        public int isColor;
        public byte[] IDstr = new byte[64];
        public byte[] IDname = new byte[64];
        public byte[] IDdate = new byte[64];
        public byte[] IDLicense = new byte[64];
        public byte[] IDcountry = new byte[64];
        public byte[] Organ = new byte[128];
        public byte[] chkstr = new byte[64];
        public byte[] sDrvKinds = new byte[0];
        public byte[] DrvKinds = new byte[16];
        public int DrvKindNum;
        public int[] r_IDstr = new int[4];
        public int[] r_IDLicense = new int[4];
        public int[] r_IDname = new int[4];
        public int[] r_IDdate = new int[4];
        public int[] r_Organ = new int[4];
        public int[] r_Address = new int[4];
        public int[] r_chkstr = new int[4];
        public int[] r_IDcountry = new int[4];
        public int[] r_IDarea = new int[4];
        public int[] r_Photo = new int[4];
        public int resWidth;
        public int resHeight;
        public int[] resImage;
    }

    public static int initRcgn(Activity activity) {
        return -1;
    }

    public static void SetExternalStorage(String path) {
    }

    public static String GetDescription() {
        return "IDCardRcgn stand-in";
    }

    public static int GetFocusValueYuv420(byte[] data, int width, int height, int centerX, int centerY, int option) {
        return 0;
    }

    public static int PreviewIDChkPort(byte[] data, int width, int height, int direction, int mode, int[] crop,
                                       int[] corners, int darkMode, int setBase, int option) {
        return 0;
    }

    public static int idrcgnImageProc(int[] rgba, int width, int height, IDs_Data result) {
        return -1;
    }
}
