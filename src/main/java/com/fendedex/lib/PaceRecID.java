/*
 * Static native bindings to the recidcard library. Open takes a license string and returns a long,
 * and every other method takes such a long as its first argument.
 */
package com.fendedex.lib;

class PaceRecID {
    PaceRecID() {
    }

    native static long Open(String license);

    native static int SetImageByJpegMemory(long handle, int buffer_len, int length, byte buffer[]);

    native static int SetMaskColor(long handle, int no, int rgb, int alpha);

    native static int SetCheckIDResult(long handle, int flag);

    native static int SetCheckBWCopy(long handle, int flag);

    native static int Recog(long handle);

    native static byte[] GetFaceImageBMP(long handle);

    native static int FreeImage(long handle);

    native static int GetResult(long handle, int no, int itemCount[], byte item[], int code);

    native static byte[] SaveResultImageMemory(long handle, int type, int start_x, int start_y, int width, int height);

    native static int Close(long handle);

    static {
        // Runs once when the class initializes, so the library is loaded before any native method
        // is called.
        System.loadLibrary("recidcard");
    }
}
