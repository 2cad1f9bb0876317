package com.fendedex.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Wraps one native recognition handle. A handle of 0 means none is open, and every public call
 * checks it before touching native code.
 */
public class PaceIdCardRecognition {
    /**
     * @brief 분석이 실패하였음을 나타냅니다.
     */
    public static final int RECOG_RESULT_FAILED = 0;
    /**
     * @brief 신분증 분석이 성공하였음을 나타냅니다.
     */
    public static final int RECOG_RESULT_ID_CARD = 1;
    /**
     * @brief 운전면허증 분석이 성공하였음을 나타냅니다.
     */
    public static final int RECOG_RESULT_DRIVER_CARD = 3;

    /**
     * @brief 신분증 이미지 추출 되었을때 기본값을 사용합니다.
     */
    public static final int RESULT_IMAGE_NO_MASK = 0x0000;
    /**
     * @brief 신분증 이미지 추출 되었을때 얼굴을 블러 처리한 후 이미지를 가져 옵니다.
     */
    public static final int RESULT_IMAGE_MASK_FACE = 0x0001;
    /**
     * @brief 신분증 이미지 추출 되었을때 주민번호를 블러 처리한 후 이미지를 가져 옵니다.
     */
    public static final int RESULT_IMAGE_MASK_IDNUMER = 0x0002;
    /**
     * @brief 신분증 이미지 추출 되었을때 면허증번호를 블러 처리한 후 이미지를 가져 옵니다.
     */
    public static final int RESULT_IMAGE_MASK_LICENSENUM = 0x0008;
    /**
     * @brief 신분증 이미지 추출 되었을때 보조얼굴을 블러 처리한 후 이미지를 가져 옵니다.
     */
    public static final int RESULT_IMAGE_MASK_FACE_SUB = 0x0004;
    /**
     * @brief 신분증 이미지 추출 되었을때 개인 정보 위치에 따라 블러 처리를 하여 이미지를 가져 옵니다.
     */
    public static final int RESULT_IMAGE_MASK_ALL = 0x000F;

    /**
     * @brief 신분증 이미지를 JPEG 포맷으로 추출합니다.
     */
    public static final int RESULT_IMAGE_FORMAT_JPEG = 0;
    /**
     * @brief 신분증 이미지를 TIFF 포맷으로 추출합니다.
     */
    public static final int RESULT_IMAGE_FORMAT_TIFF = 1;

    public static final int RESULT_RECOG_DATA_IDNUMBER = 1;
    public static final int RESULT_RECOG_DATA_NAME = 2;
    public static final int RESULT_RECOG_DATA_ISSUE_DATE = 3;
    public static final int RESULT_RECOG_DATA_LICENSE_UPDATE_DATE = 4;
    public static final int RESULT_RECOG_DATA_LICENSE_NUMBER = 5;
    public static final int RESULT_RECOG_DATA_LICENSE_CHECK_DIGIT = 6;
    public static final int RESULT_RECOG_DATA_IDNNUMBER_FIRST = 7;
    public static final int RESULT_RECOG_DATA_IDNNUMBER_SECOND = 8;

    private Context context;
    private String cacheDir;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private long handle = 0;
    public int m_customIdCardWidth = 1020;
    public int m_customIdCardHeight = 632;

    /**
     * @brief PaceIdCardRecognition 클래스 객체를 생성하는 생성함수입니다.
     * @param context 호출한 Activity의 Context 세팅합니다.
     */
    public PaceIdCardRecognition(Context context) {
        this.context = context;

        // Per-app cache subdirectory. init copies the recognizer's data files here, and release
        // deletes the whole directory.
        cacheDir = context.getCacheDir().getAbsolutePath() + File.separator + "PaceIdCardRecog";
        File f = new File(cacheDir);
        if(!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * @param imageData 분석을 할 이미지의 데이터 입니다.
     * @param checkIdResult 주민번호 실제 생년월일 여부 체크 합니다.
     * @param checkBwCopy 지워쓰기 복사방지 체크 합니다.
     * @param customWidth 이미지 추출과 동시에 이미지 사이즈를 조절할수 있습니다.
     * @param customHeight 이미지 추출과 동시에 이미지 사이즈를 조절할수 있습니다.
     * @return true 초기화 및 이미지 설정이 정상적으로 처리 되었음을 의미합니다. @n false 초기화 또는 이미지 설정에 실패하였음을 의미합니다.
     */
    public boolean init(byte[] imageData, boolean checkIdResult, boolean checkBwCopy, int customWidth, int customHeight) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            new File(cacheDir).mkdirs();
            in = context.getAssets().open("asc.wgt");
            fos = new FileOutputStream(cacheDir + "/asc.wgt");
            // available() is taken as the full asset size, and a single read fills the buffer.
            byte[] getBytes = new byte[in.available()];
            in.read(getBytes);
            fos.write(getBytes);
            fos.flush();
            fos.close();
            in.close();

            in = context.getAssets().open("hang.rec");
            fos = new FileOutputStream(cacheDir + "/hang.rec");
            getBytes = new byte[in.available()];
            in.read(getBytes);
            fos.write(getBytes);
            fos.flush();
            fos.close();
            in.close();

        } catch (IOException e) {
            Log.i("PACE_LOG_IDCARD_RECOG", "init - " + e.getMessage());
            return false;
        } finally {
            try {
                if(in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if(fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }

        if(handle != 0) {
            PaceRecID.FreeImage(handle);
            PaceRecID.Close(handle);
            handle = 0;
        }

        // The path needs the trailing separator because it names a directory for the native side
        // to read both data files from.
        handle = PaceRecID.Open(cacheDir + "/");

        // The copied data files are deleted right after Open, whether or not Open succeeded, so
        // they exist on disk only during that call.
        new File(cacheDir + "/asc.wgt").delete();
        new File(cacheDir + "/hang.rec").delete();

        if(handle != 0) {
            PaceRecID.SetCheckIDResult(handle, checkIdResult ? 1 : 0);
            PaceRecID.SetCheckBWCopy(handle, checkBwCopy ? 1 : 0);

            int customIdCardWidth = 1020;
            int customIdCardHeight = 632;

            // Only sizes larger than the 1020x632 base take effect. For example, customWidth 2040
            // gives scaleX 2.0, and smaller values keep the current size and scale.
            if(customWidth > customIdCardWidth) {
                m_customIdCardWidth = customWidth;
                scaleX = m_customIdCardWidth / (float)customIdCardWidth;
            }
            if(customHeight > customIdCardHeight) {
                m_customIdCardHeight = customHeight;
                scaleY = m_customIdCardHeight / (float)customIdCardHeight;
            }

            // If the image cannot be loaded, the handle is freed and closed here, so a false
            // return never leaves a handle open.
            int nSet = PaceRecID.SetImageByJpegMemory(handle, 0, imageData.length, imageData);
            if(nSet == 0) {
                PaceRecID.FreeImage(handle);
                PaceRecID.Close(handle);
                handle = 0;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @brief PaceIdCardRecognition 사용시 사용한 임시 디렉토리를 삭제하고 핸들을 해제합니다.
     * @return true 핸들이 정상적으로 해제되었음을 의미합니다.
     */
    public boolean release() {
        boolean isRelease = false;

        // The cache directory is removed even when no handle is open.
        deleteRecursive(cacheDir);

        if(handle != 0) {
            boolean isFreeImage = PaceRecID.FreeImage(handle) == 1;
            // The handle is closed only if FreeImage reports 1. Otherwise it stays open, and false
            // is returned.
            if(isFreeImage) {
                PaceRecID.Close(handle);
                handle = 0;
                isRelease = true;
            }
        }
        return isRelease;
    }

    /**
     * @brief 신분증 분석하는 함수입니다.
     * @param idnumRect 분석한 후 주민번호의 좌표 값을 획득합니다.
     * @param idnum 분석한 후 주민번호 값을 획득합니다.
     * @param nameRect 분석한 후 성명의 좌표 값을 획득합니다.
     * @param name 분석한 후 성명 값을 획득합니다.
     * @param idateRect 분석한 후 발급일자의 좌표 값을 획득합니다.
     * @param idate 분석한 후 발급일자 값을 획득합니다.
     * @param udateRect 분석한 후 갱신일자의 좌표 값을 획득합니다.
     * @param udate 분석한 후 갱신일자 값을 획득합니다.
     * @param licnumRect 분석한 후 면허번호의 좌표 값을 획득합니다.
     * @param licnum 분석한 후 면허번호 값을 획득합니다.
     * @param checkdigitRect 분석한 후 암호일련번호의 좌표 값을 획득합니다.
     * @param checkdigit 분석한 후 암호일련번호 값을 획득합니다.
     * @return RECOG_RESULT_ID_CARD 신분증의 분석이 성공하였음을 의미합니다.
     * @n RECOG_RESULT_DRIVER_CARD 운전면허증의 분석이 성공하였음을 의미합니다.
     * @n RECOG_RESULT_FAILED 신분증의 분석이 실패하였음을 의미합니다.
     */
    public int recognition(   Rect idnumRect, StringBuilder idnum,
                              Rect nameRect, StringBuilder name,
                              Rect idateRect, StringBuilder idate,
                              Rect udateRect, StringBuilder udate,
                              Rect licnumRect, StringBuilder licnum,
                              Rect checkdigitRect, StringBuilder checkdigit) {

        if(handle == 0) {
            return RECOG_RESULT_FAILED;
        }

        // Positive native results are returned unchanged, and they are expected to match
        // RECOG_RESULT_ID_CARD or RECOG_RESULT_DRIVER_CARD. Zero and negative results become
        // RECOG_RESULT_FAILED.
        int nRet = PaceRecID.Recog(handle);
        if(nRet > 0) {
            // Null builders are skipped. A Rect is filled only when its paired builder is
            // non-null.
            if(idnum != null)
                idnum.append(getResultData(RESULT_RECOG_DATA_IDNUMBER, idnumRect));
            if(name != null)
                name.append(getResultData(RESULT_RECOG_DATA_NAME, nameRect));
            if(idate != null)
                idate.append(getResultData(RESULT_RECOG_DATA_ISSUE_DATE, idateRect));
            if(udate != null)
                udate.append(getResultData(RESULT_RECOG_DATA_LICENSE_UPDATE_DATE, udateRect));
            if(licnum != null)
                licnum.append(getResultData(RESULT_RECOG_DATA_LICENSE_NUMBER, licnumRect));
            if(checkdigit != null)
                checkdigit.append(getResultData(RESULT_RECOG_DATA_LICENSE_CHECK_DIGIT, checkdigitRect));


        } else {
            nRet = RECOG_RESULT_FAILED;
        }

        return nRet;
    }

    private String getResultData(int type, Rect rect) {
        String returnValue = null;
        if(handle == 0) {
            return returnValue;
        }

        // Only types 1 to 6 are fetched, so IDNNUMBER_FIRST and IDNNUMBER_SECOND (7 and 8) always
        // return null here.
        if(type > 0 && type <= 6) {
            int locations[] = new int[4];
            byte[] byteData = new byte[256];

            int isResult = PaceRecID.GetResult(handle, type, locations, byteData, byteData.length);
            if(isResult == 1) {
                try {
                    // The 256-byte buffer is decoded as EUC-KR in full. Stripping NUL characters
                    // removes the unused tail.
                    returnValue = new String(byteData, "EUC-KR");

                    returnValue = returnValue.replace("\0", "");
                    if(rect != null) {
                        // Native coordinates are in the 1020x632 base frame and are scaled to the
                        // custom output size. For example, x 500 with scaleX 2.0 becomes 1000.
                        rect.left = (int)(locations[0] * scaleX);
                        rect.top = (int)(locations[1] * scaleY);
                        rect.right = (int)(locations[2] * scaleX);
                        rect.bottom = (int)(locations[3] * scaleY);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.i("PACE_LOG_IDCARD_RECOG", "getResultRecogData() - failed to get Data -- " + type + e.getMessage());
                }
            } else
                Log.i("PACE_LOG_IDCARD_RECOG", "getResultRecogData() - failed to get Data -- " + type);
        }
        return returnValue;
    }

    /**
     * @brief 분석이 완료된 후 신분증 이미지를 획득합니다.
     * @param isMask 신분증 이미지에 개인정보를 추출 방지를 합니다.
     * @@n PaceIdCardRecognition.RESULT_IMAGE_NO_MASK 개인정보 블러처리 둘다 없음 \n
     * PaceIdCardRecognition.RESULT_IMAGE_MASK_FACE 사진 블러처리 \n
     * PaceIdCardRecognition.RESULT_IMAGE_MASK_IDNUMER 주민번호 블러처리 \n
     * PaceIdCardRecognition.RESULT_IMAGE_MASK_LICENSENUM 면허번호 블러처리 \n
     * PaceIdCardRecognition.RESULT_IMAGE_MASK_ALL 블러처리
     * @param isEnc 신분증 이미지의 반환 형식입니다.
     * @n PaceIdCardRecognition.RESULT_IMAGE_FORMAT_JPEG 신분증 이미지를 Jpeg형식으로 반환합니다.
     * @n PaceIdCardRecognition.RESULT_IMAGE_FORMAT_TIFF 신분증 이미지를 Tiff형식으로 반환합니다.
     * @param blurFillColor 신분증 이미지의 개인정보를 블러처리시 채움색을 변경할 수 있습니다. RGB 값만 사용됩니다.
     * @@n 예를 들어 0xFF7F927F 일경우 회색톤으로 채움이 되게 됩니다.
     * @param quality 신분증 이미지의 퀄리티를 추출과 동시에 값을 조절 할 수 있습니다. @n
     * 1 - 100 사이값으로 조정되며, 1이 제일 저화질이며, 100은 기본 화질입니다.
     * @return 신분증의 이미지 데이터입니다. 이미지 데이터의 byte[] 값입니다.
     */
    public byte[] getIdCardImageData(int isMask, int isEnc, int blurFillColor, int quality) {
        if(handle == 0) {
            return null;
        }
        // Only the RGB channels reach the native side, and the alpha of blurFillColor is dropped.
        int nBlurFillColorR = Color.red(blurFillColor);
        int nBlurFillColorG = Color.green(blurFillColor);
        int nBlurFillColorB = Color.blue(blurFillColor);

        // Quality is clamped to 1..100. For example, 0 becomes 1 and 150 becomes 100.
        if(quality <= 0)
            quality = 1;
        if(quality > 100)
            quality = 100;

        // The mask color must be set before the image is saved, since it applies to that save.
        PaceRecID.SetMaskColor(handle, nBlurFillColorR, nBlurFillColorG, nBlurFillColorB);
        // Output size is m_customIdCardWidth x m_customIdCardHeight, which is 1020x632 unless init
        // received larger values.
        byte[] nRet = PaceRecID.SaveResultImageMemory(handle, isEnc, isMask, quality, m_customIdCardWidth, m_customIdCardHeight);
        if(nRet == null) {
            Log.i("PACE_LOG_IDCARD_RECOG", "getRecogResultIdCardImage - failed to get ID CARD IMAGE");
            return null;
        }

        return nRet;
    }

    /**
     * @brief 분석이 완료된 후 신분증 얼굴 이미지를 획득합니다.
     * @return 신분증 얼굴의 BMP 형식의 이미지 데이터입니다. 이미지 데이터의 byte[] 값입니다.
     */
    public byte[] getFaceBitmapData() {
        if(handle == 0) {
            return null;
        }

        byte[] buffer = PaceRecID.GetFaceImageBMP(handle);
        if(buffer == null) {
            Log.i("PACE_LOG_IDCARD_RECOG", "getRecotResultFaceBMP - failed to get FACE IMAGE");
            return null;
        }
        return buffer;
    }

    private boolean deleteRecursive(String fileOrDirectory) {
        File f = new File(fileOrDirectory);
        // Children are deleted before their directory, because a non-empty directory cannot be
        // deleted. Results of deleting directories are not reported.
        if (f.isDirectory()) {
            for (File child : f.listFiles())
                deleteRecursive(child.getAbsolutePath());

            f.delete();
        } else if (f.isFile()) {
            return f.delete();
        }
        // A path that does not exist counts as deleted.
        return true;
    }
}
