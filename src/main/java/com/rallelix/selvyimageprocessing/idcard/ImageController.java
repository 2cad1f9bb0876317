package com.rallelix.selvyimageprocessing.idcard;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.rallelix.selvyimageprocessing.BitmapEdit;
import com.rallelix.selvyimageprocessing.BlurDetection;
import com.rallelix.selvyimageprocessing.DocumentArea;

/**
 * Java front end to the native document detector. Type arguments combine a document kind in the
 * low bits (mask 0xf) with an orientation in mask 0xf00, e.g. ORIENTATION_PORTRAIT |
 * TYPE_DOCUMENT_A4. The native side receives 0 (ID card) or 2 (document), OR-ed with an
 * orientation flag.
 */
public class ImageController {
    public static final int TYPE_ID_CARD = 1;            // 신분증 인식
    public static final int TYPE_DOCUMENT_A4 = 2;    // 문서 인식

    //인식결과 FIND_AREA_SIMILAR 값을 return(검출성공시 인식된 이미지장표영역과 입력이미지<핸드폰화면>에서의 장표영역이 유사한 경우 반환)하면 인식완료
    public static final int ORIENTATION_PORTRAIT = 256; // 카메라촬영화면(세로)
    public static final int ORIENTATION_LANDSCAPE = 512; // 카메라촬영화면(가로)

    public static final int FIND_AREA_FAIL = 0;    // 장표인식 실패
    public static final int FIND_AREA_SIMILAR = 1;    // 장표인식 성공(입력이미지<핸드폰화면>에서의 장표영역)
    public static final int FIND_AREA_DIFFERENT = 2;    // 장표인식 성공

    public static final int SIZE_DOC_AREA_ARRAY = 8;    // [x1,y1, x2,y2 ... x4,y4] 표현

    /**
     * Height over width of a landscape card. Portrait layouts use the reciprocal.
     */
    public static final float ID_CARD_ASPECT_RATIO = 0.6353f;  // 신분증 가로세로 비율
    /**
     * Height over width of a portrait A4 page. Landscape layouts use the reciprocal.
     */
    public static final float DOCUMENT_A4_ASPECT_RATIO = 1.359f;   // A4 가로세로 비율

    private static final boolean USE_WHITE_BALANCE = true;    // WhiteBalance 사용 여부


    /**
     * Maps corners from the buffer frame into the display frame, rotated by _angle about the image
     * center. Reads 8 input values and expects a result array of at most 8.
     */
    private static void getTransformPointsPreview(float _angle, int _width, int _height, int _pts[], int _pts_result[]) {

        // Returns without writing when either array is null, so _pts_result keeps its previous
        // contents.
        if (_pts == null || _pts_result == null)
            return;

        if (_angle == 0) {

            System.arraycopy(_pts, 0, _pts_result, 0, _pts_result.length);
        } else {
            Matrix mtx = new Matrix();
            mtx.postRotate(_angle, _width / 2, _height / 2);

            if (_angle == 90 || _angle == 270) {
                // After a 90 or 270 rotation, the image is _height wide and _width tall but still
                // centered on the old center. This shift moves it back to the origin. Example: for
                // 640x480 at 90, dx = -80 and dy = 80, and corner (0,0) lands at (480,0).
                float dx = _height / 2 - _width / 2;
                float dy = _width / 2 - _height / 2;
                mtx.postTranslate(dx, dy);
            }

            float mSrcPtf[] = new float[SIZE_DOC_AREA_ARRAY];
            for (int i = 0; i < mSrcPtf.length; i++) {
                mSrcPtf[i] = _pts[i];
            }

            float mDstPtf[] = new float[SIZE_DOC_AREA_ARRAY];
            mtx.mapPoints(mDstPtf, mSrcPtf);

            // Rolls the output by one corner per 90 degrees (2, 4 or 6 ints for 90, 180 or 270),
            // wrapping modulo 8, so the corner order follows the rotation.
            int index_change = (int) (_angle / 45);
            for (int j = 0; j < _pts_result.length; j++) {
                _pts_result[(j + index_change) % 8] = (int) (mDstPtf[j]);
            }
        }
    }

    /**
     * 미리보기 byte[] image 장표영역 추출
     * 장표 형태와 Orientation 값을 지정하지 않으면 가로 화면의 신분증으로 가정. -> ORIENTATION_LANDSCAPE | TYPE_ID_CARD
     *
     * @param _data                     카메라 미리보기 이미지
     * @param _imageWidth               카메라 미리보기 이미지 너비
     * @param _imageHeight              카메라 미리보기 이미지 높이
     * @param _degree                     이미지 회전 각도
     * @return  인식된 이미지 장표의 꼭지점 좌표[x1,y1, x2,y2 ... x4,y4], 장표인식 실패시 null
     *
     */
    public static int[] findAreaOnPreview(byte[] _data, int _imageWidth, int _imageHeight, int _degree
    ) {
        return findAreaOnPreview(_data, ORIENTATION_LANDSCAPE | TYPE_ID_CARD, _imageWidth, _imageHeight, _degree, false);
    }

    /**
     * 미리보기 byte[] image 장표영역 추출
     *
     * @param _data                     카메라 미리보기 이미지
     * @param _typeDocument             인식할 장표 형태 | 카메라 촬영 화면 방향
     * @param _imageWidth               카메라 미리보기 이미지 너비
     * @param _imageHeight              카메라 미리보기 이미지 높이
     * @param _degree                     이미지 회전 각도
     * @return  인식된 이미지 장표의 꼭지점 좌표[x1,y1, x2,y2 ... x4,y4], 장표인식 실패시 null
     *
     */
    public static int[] findAreaOnPreview(byte[] _data, int _typeDocument, int _imageWidth, int _imageHeight, int _degree
    ) {
        return findAreaOnPreview(_data, _typeDocument, _imageWidth, _imageHeight, _degree, false);
    }

    /**
     * 미리보기 byte[] image 장표영역 추출
     *
     * @param _data                     카메라 미리보기 이미지
     * @param _typeDocument             인식할 장표 형태 | 카메라 촬영 화면 방향
     * @param _imageWidth               카메라 미리보기 이미지 너비
     * @param _imageHeight              카메라 미리보기 이미지 높이
     * @param _degree                     이미지 회전 각도
     * @param _isResizeWidth1280        인식 옵션 플래그
     * @return  인식된 이미지 장표의 꼭지점 좌표[x1,y1, x2,y2 ... x4,y4], 장표인식 실패시 null
     *
     */
    public static int[] findAreaOnPreview(byte[] _data, int _typeDocument, int _imageWidth, int _imageHeight, int _degree, boolean _isResizeWidth1280) {
        if (_data == null || _data.length == 0 || _imageWidth <= 0 || _imageHeight <= 0)
            return null;

        int type;
        int result_ptf[];
        int result;

        int orientation = (_typeDocument & 0xf00);
        int typeOption = (_typeDocument & 0xf);

        // 네이티브 장표 타입 코드 : 신분증 0, 문서 2
        if (typeOption == TYPE_ID_CARD) {
            type = 0;
        } else if (typeOption == TYPE_DOCUMENT_A4) {
            type = 2;
        } else
            return null;

        // At 90 and 270 the buffer is sideways relative to the screen, so the requested screen
        // orientation is swapped before it reaches the native code.
        if (_degree == 90 || _degree == 270) {
            if (orientation == ORIENTATION_LANDSCAPE)
                type |= ORIENTATION_PORTRAIT;
            else
                type |= ORIENTATION_LANDSCAPE;
        } else {
            if (orientation == ORIENTATION_LANDSCAPE)
                type |= ORIENTATION_LANDSCAPE;
            else
                type |= ORIENTATION_PORTRAIT;
        }

        result_ptf = new int[SIZE_DOC_AREA_ARRAY];

        // The row stride is passed as _imageWidth, so the buffer must have no row padding.
        result = DocumentArea.findOnPreview(
                type,               // 인식할 장표 형태 + (가로형/세로형)
                _data,              // 이미지 데이터
                _imageWidth,        // 이미지 가로
                _imageHeight,       // 이미지 세로
                _imageWidth,        // 이미지 한줄의 길이 (보통 가로 사이즈와 같음)
                USE_WHITE_BALANCE,  // draw white balance in preview
                _isResizeWidth1280,
                result_ptf
        );

        // Only native result 1 counts as found. A corner outside the image downgrades it to 2,
        // which returns null.
        if (result == 1) {
            for (int i = 0; i < 4; i++) {
                if (result_ptf[i * 2 + 0] < 0 || result_ptf[i * 2 + 0] > (_imageWidth - 1) ||
                        result_ptf[i * 2 + 1] < 0 || result_ptf[i * 2 + 1] > (_imageHeight - 1)) {
                    result = 2;
                    break;
                }
            }
        }

        if (result == 1) {
            // 미리보기 이미지가 회전된 경우 장표의 영역좌표를 미리보기 화면에 맞도록 변환.
            int[] mPtInfo = new int[SIZE_DOC_AREA_ARRAY];
            // The returned corners are in display coordinates, not buffer coordinates.
            getTransformPointsPreview(_degree, _imageWidth, _imageHeight, result_ptf, mPtInfo);
            return mPtInfo;
        }

        return null;
    }

    /**
     * 4채널(ARGB) bitmap image 에서 장표영역 추출
     * 장표 형태와 Orientation 값을 지정하지 않으면 가로 화면의 신분증으로 가정. -> ORIENTATION_LANDSCAPE | TYPE_ID_CARD
     *
     * @param _bitmap  : 4채널(ARGB)
     * @param _rcBound : bounding rectangle in which to find the corner
     * @return : 인식된 이미지 장표의 꼭지점 좌표, 장표인식 실패시 null
     */
    public static int[] findArea(Bitmap _bitmap, Rect _rcBound) {
        return findArea(_bitmap, ORIENTATION_LANDSCAPE | TYPE_ID_CARD, _rcBound);
    }

    /**
     * 4채널(ARGB) bitmap image 에서 장표영역 추출
     *
     * @param _bitmap    : 4채널(ARGB)
     * @param _type      : 인식할 장표 형태 | 이미지 방향(가로,세로)
     * @param _rcBound : bounding rectangle in which to find the corner
     * @return : 인식된 이미지 장표의 꼭지점 좌표, 장표인식 실패시 null
     */
    public static int[] findArea(Bitmap _bitmap, int _type, Rect _rcBound) {
        if (_bitmap == null || _bitmap.isRecycled())
            return null;

        BitmapEdit bitmapEdit;
        int type;
        int orientation;
        int typeOption;
        int resultFindArea;

        orientation = (_type & 0xf00);
        typeOption = (_type & 0xf);

        if (typeOption == TYPE_ID_CARD) {
            type = 0;
        } else if (typeOption == TYPE_DOCUMENT_A4) {
            type = 2;
        } else
            return null;

        if (orientation == ORIENTATION_LANDSCAPE)
            type |= ORIENTATION_LANDSCAPE;
        else
            type |= ORIENTATION_PORTRAIT;

        int[] resultPTF;
        resultPTF = new int[SIZE_DOC_AREA_ARRAY];

        int[] ptOffset;

        bitmapEdit = new BitmapEdit();

        PointF paddingOffset = new PointF(0, 0);

        bitmapEdit.saveBitmapToNative(_bitmap);

        if (_rcBound != null) {
            // The search margin is one eighth of the bound's width on every side, clamped to the
            // bitmap. Example: a 400 px wide bound adds 50 px.
            int w_5 = _rcBound.width() / 8;

            Rect rcCrop = new Rect();
            rcCrop.left = (_rcBound.left - w_5) < 0 ? 0 : (_rcBound.left - w_5);
            rcCrop.top = (_rcBound.top - w_5) < 0 ? 0 : (_rcBound.top - w_5);
            rcCrop.right = (_rcBound.right + w_5) > (_bitmap.getWidth() - 1) ? (_bitmap.getWidth() - 1) : (_rcBound.right + w_5);
            rcCrop.bottom = (_rcBound.bottom + w_5) > (_bitmap.getHeight() - 1) ? (_bitmap.getHeight() - 1) : (_rcBound.bottom + w_5);
            // After cropping, native coordinates come back relative to the crop, hence
            // paddingOffset below.
            bitmapEdit.cropNativeImage(rcCrop);

            paddingOffset.set((int) rcCrop.left, (int) rcCrop.top);
        }

        resultFindArea = bitmapEdit.findCompareNativeImage(type, resultPTF, false, false, true);

        // Released before any result handling, so every path after saveBitmapToNative frees the
        // native image.
        bitmapEdit.releaseNativeImage();

        if (resultFindArea == 1) {
            for (int j = 0; j < 4; ++j) {
                if (resultPTF[j * 2 + 0] < 0 || resultPTF[j * 2 + 0] > (_bitmap.getWidth() - 1) ||
                        resultPTF[j * 2 + 1] < 0 || resultPTF[j * 2 + 1] > (_bitmap.getHeight() - 1)) {
                    resultFindArea = 2;
                    break;
                }
            }
        }

        ptOffset = null;
        if (resultFindArea == 1) {
            ptOffset = resultPTF;
        }

        if (ptOffset != null) {
            for (int i = 0; i < (ptOffset.length / 2); ++i) {
                // The offset is applied in place to resultPTF, which is the returned array.
                ptOffset[i * 2 + 0] += paddingOffset.x;
                ptOffset[i * 2 + 1] += paddingOffset.y;
            }
        }

        return ptOffset;
    }

    /**
     * 4채널(ARGB) bitmap image 회전.
     *
     * @param _src          : 회전할 bitmap(4채널)
     * @param _angle        : 회전각
     * @param _recycleSrcBitmap : 메모리 회수 여부
     * @return : 회전된 bitmap(4채널) 또는 null
     */
    public static Bitmap rotateImage(Bitmap _src, int _angle, boolean _recycleSrcBitmap) {
        if (_src == null || _src.isRecycled())
            return null;

        // Only one 360 is added, so inputs from -360 upward end in 0..359. Example: -90 becomes
        // 270.
        if (_angle < 0)
            _angle += 360;

        _angle %= 360;

        BitmapEdit bitmapEdit = new BitmapEdit();
        Bitmap result_bitmap;

        // Recycling comes only after the bitmap has been handed to the native image, so the result
        // is built from native data.
        bitmapEdit.saveBitmapToNative(_src);

        // release recycle source bitmap
        if (_recycleSrcBitmap)
            recycleBitmap(_src);

        // rotate
        if (_angle != 0)
            bitmapEdit.rotateNativeImage(_angle);

        // create bitmap to result
        result_bitmap = bitmapEdit.getBitmapFromNativeImage();
        bitmapEdit.releaseNativeImage();

        return result_bitmap;
    }

    /**
     * 4채널(ARGB) bitmap image 크랍.
     *
     * @param _src              : 크랍할 bitmap(4채널)
     * @param _rcBound          : 크랍할 영역
     * @param _recycleSrcBitmap : 메모리 회수 여부
     * @return : 크랍된 bitmap(4채널) 또는 null
     */
    public static Bitmap cropBitmap(Bitmap _src, Rect _rcBound, boolean _recycleSrcBitmap) {
        if (_src == null || _src.isRecycled())
            return null;

        BitmapEdit bitmapEdit = new BitmapEdit();
        Bitmap result_bitmap;

        bitmapEdit.saveBitmapToNative(_src);

        // release recycle source bitmap
        if (_recycleSrcBitmap)
            recycleBitmap(_src);

        // crop
        if (_rcBound != null && !_rcBound.isEmpty())
            bitmapEdit.cropNativeImage(_rcBound);

        // create bitmap to result
        result_bitmap = bitmapEdit.getBitmapFromNativeImage();
        bitmapEdit.releaseNativeImage();

        return result_bitmap;
    }

    /**
     * 4채널(ARGB) bitmap image 모듈 펴기.
     *
     * @param _bitmap       : true color 4채널 bitmap
     * @param _ptVertex     : 장표영역의 꼭지점 좌표, [x1,y1, x2,y2 ... x4,y4]
     * @param _nWorkWidth   : 작업 가로사이즈
     *
     * @param _recycleSrcBitmap : 메모리 회수 여부
     * @return : 성공 - 장표영역만 추출한 bitmap
     *                실패 - null
     */
    public static Bitmap perspectiveBitmap(Bitmap _bitmap, int[] _ptVertex, int _nWorkWidth, boolean _recycleSrcBitmap) {
        return perspectiveBitmap(_bitmap, ORIENTATION_LANDSCAPE | TYPE_ID_CARD, _ptVertex, _nWorkWidth, _recycleSrcBitmap);
    }
    /**
     * 4채널(ARGB) bitmap image 모듈 펴기.
     *
     * @param _bitmap       : true color 4채널 bitmap
     * @param _type         : 인식할 장표 형태 | 이미지 방향(가로,세로)
     * @param _ptVertex     : 장표영역의 꼭지점 좌표, [x1,y1, x2,y2 ... x4,y4]
     * @param _nWorkWidth   : 작업 가로사이즈
     *
     * @param _recycleSrcBitmap : 메모리 회수 여부
     * @return : 성공 - 장표영역만 추출한 bitmap
     *                실패 - null
     */
    public static Bitmap perspectiveBitmap(Bitmap _bitmap, int _type, int[] _ptVertex, int _nWorkWidth, boolean _recycleSrcBitmap) {
        if (_bitmap == null || _bitmap.isRecycled())
            return null;

        BitmapEdit bitmapEdit;
        Bitmap result_module;
        int type;
        int orientation;
        int typeOption;

        orientation = (_type & 0xf00);
        typeOption = (_type & 0xf);

        if (typeOption == TYPE_ID_CARD) {
            type = 0;
        } else if (typeOption == TYPE_DOCUMENT_A4) {
            type = 2;
        } else
            return null;

        // Vertices are validated before any native image is created or the source is recycled, so
        // a bad vertex returns null and leaves the source untouched. _ptVertex needs at least 8
        // values.
        for (int i = 0; i < 4; ++i) {
            if (_ptVertex[i * 2 + 0] < 0 || _ptVertex[i * 2 + 0] > (_bitmap.getWidth() - 1) ||
                    _ptVertex[i * 2 + 1] < 0 || _ptVertex[i * 2 + 1] > (_bitmap.getHeight() - 1))
                return null;
        }

        bitmapEdit = new BitmapEdit();
        bitmapEdit.saveBitmapToNative(_bitmap);

        if (_recycleSrcBitmap)
            recycleBitmap(_bitmap);

        int workHeight;
        float aspectRatio;

        // The orientation is used unswapped. Example: _nWorkWidth 1000 gives 635 for a landscape
        // ID card and 1359 for a portrait A4 page.
        if (orientation == ORIENTATION_LANDSCAPE) {
            if (type == 0)
                aspectRatio = ID_CARD_ASPECT_RATIO;
            else
                aspectRatio = 1 / DOCUMENT_A4_ASPECT_RATIO;
        } else {
            if (type == 0)
                aspectRatio = 1.0f / ID_CARD_ASPECT_RATIO;
            else
                aspectRatio = DOCUMENT_A4_ASPECT_RATIO;
        }

        workHeight = (int) ((float) _nWorkWidth * aspectRatio);
        bitmapEdit.perspectiveNativeImage(_ptVertex, _nWorkWidth, workHeight);

        result_module = bitmapEdit.getBitmapFromNativeImage();
        bitmapEdit.releaseNativeImage();

        return result_module;
    }

    /**
     * 4채널(ARGB) bitmap image 장표영역 자동 추출.(모듈 반듯하게 펴는 처리까지 편리하게 처리함.)
     *
     * 장표 형태와 Orientation 값을 지정하지 않으면 가로 화면의 신분증으로 가정. -> ORIENTATION_LANDSCAPE | TYPE_ID_CARD
     *
     * @param _bitmap         : true color 4채널 bitmap
     * @param _rcBound        : bounding rectangle in which to find the corner
     * @param _ptVertex       : 장표영역의 꼭지점 좌표, [x1,y1, x2,y2 ... x4,y4]
     * @param _recycleSrcBitmap : 메모리 회수 여부
     * @return : 성공 - 장표영역만 추출한 bitmap
     *                실패 - null
     */
    public static Bitmap makeCroppedImage(Bitmap _bitmap, Rect _rcBound, PointF[] _ptVertex, boolean _recycleSrcBitmap) {
        return makeCroppedImage(_bitmap, ORIENTATION_LANDSCAPE | TYPE_ID_CARD, _rcBound, _ptVertex, _recycleSrcBitmap);
    }

    /**
     * 4채널(ARGB) bitmap image 장표영역 자동 추출.(모듈 반듯하게 펴는 처리까지 편리하게 처리함.)
     *
     * @param _bitmap         : true color 4채널 bitmap
     * @param _type           : 인식할 장표 형태 | 이미지 방향(가로,세로)
     * @param _rcBound        : bounding rectangle in which to find the corner
     * @param _ptVertex       : 장표영역의 꼭지점 좌표, [x1,y1, x2,y2 ... x4,y4]
     * @param _recycleSrcBitmap : 메모리 회수 여부
     * @return : 성공 - 장표영역만 추출한 bitmap
     *                실패 - null
     */
    public static Bitmap makeCroppedImage(Bitmap _bitmap, int _type, Rect _rcBound, PointF[] _ptVertex, boolean _recycleSrcBitmap) {
        if (_bitmap == null || _bitmap.isRecycled())
            return null;

        // Output width of the straightened image. Example: a landscape ID card gives 2000x1270,
        // and a portrait A4 page gives 2000x2718.
        int defaultWorkWidth = 2000;
        Bitmap result_module;
        int type;
        int orientation;
        int typeOption;

        orientation = (_type & 0xf00);
        typeOption = (_type & 0xf);

        if (typeOption == TYPE_ID_CARD) {
            type = 0;
        } else if (typeOption == TYPE_DOCUMENT_A4) {
            type = 2;
        } else
            return null;

        boolean bSuccessDetectAndPerspective = false;
        int[] ptVertex = new int[SIZE_DOC_AREA_ARRAY];
        BitmapEdit bitmapEdit = new BitmapEdit();
        bitmapEdit.saveBitmapToNative(_bitmap);

        int imageWidth;
        int imageHeight;

        if (_rcBound == null) {
            imageWidth = _bitmap.getWidth();
            imageHeight = _bitmap.getHeight();
            // Without a bound, caller-supplied corners are used without detection, truncated to
            // int. At least 4 points are needed.
            if (_ptVertex != null && _ptVertex.length >= 4) {
                for (int j = 0; j < 4; ++j) {
                    ptVertex[j * 2 + 0] = (int) _ptVertex[j].x;
                    ptVertex[j * 2 + 1] = (int) _ptVertex[j].y;
                }

                bSuccessDetectAndPerspective = true;
            }

        } else {
            // 인식용 타입 (장표 형태 + 방향), 비율 계산에는 type 을 그대로 사용
            int findType;
            if (orientation == ORIENTATION_LANDSCAPE)
                findType = type | ORIENTATION_LANDSCAPE;
            else
                findType = type | ORIENTATION_PORTRAIT;

            // The margin here is one eighth of the bound's height, while findArea uses one eighth
            // of the width.
            int nHightFivePercent = _rcBound.height() / 8;

            Rect rcCrop = new Rect();
            rcCrop.left = (_rcBound.left - nHightFivePercent) < 0 ? 0 : (_rcBound.left - nHightFivePercent);
            rcCrop.top = (_rcBound.top - nHightFivePercent) < 0 ? 0 : (_rcBound.top - nHightFivePercent);
            rcCrop.right = (_rcBound.right + nHightFivePercent) > (_bitmap.getWidth() - 1) ? (_bitmap.getWidth() - 1) : (_rcBound.right + nHightFivePercent);
            rcCrop.bottom = (_rcBound.bottom + nHightFivePercent) > (_bitmap.getHeight() - 1) ? (_bitmap.getHeight() - 1) : (_rcBound.bottom + nHightFivePercent);
            // Detection and perspective both run on the cropped native image, so corners stay
            // crop-relative and are range-checked against the crop size.
            imageWidth = rcCrop.width();
            imageHeight = rcCrop.height();

            bitmapEdit.cropNativeImage(rcCrop);
            int detectResult = bitmapEdit.findCompareNativeImage(findType, ptVertex, false, false, true);

            if (detectResult == 1) {
                bSuccessDetectAndPerspective = true;
            } else
                bSuccessDetectAndPerspective = false;
        }

        if (bSuccessDetectAndPerspective) {
            for (int j = 0; j < 4; ++j) {
                if (ptVertex[j * 2 + 0] < 0 || ptVertex[j * 2 + 0] > (imageWidth - 1) ||
                        ptVertex[j * 2 + 1] < 0 || ptVertex[j * 2 + 1] > (imageHeight - 1)) {
                    bSuccessDetectAndPerspective = false;
                    break;
                }
            }
        }

        // The source is recycled only on success, so a failed detection leaves the caller's bitmap
        // usable.
        if (bSuccessDetectAndPerspective) {
            if (_recycleSrcBitmap)
                recycleBitmap(_bitmap);

            int workHeight;
            float aspectRatio;

            if (orientation == ORIENTATION_LANDSCAPE) {
                if (type == 0)
                    aspectRatio = ID_CARD_ASPECT_RATIO;
                else
                    aspectRatio = 1 / DOCUMENT_A4_ASPECT_RATIO;
            } else {
                if (type == 0)
                    aspectRatio = 1.0f / ID_CARD_ASPECT_RATIO;
                else
                    aspectRatio = DOCUMENT_A4_ASPECT_RATIO;
            }

            workHeight = (int) ((float) defaultWorkWidth * aspectRatio);
            bitmapEdit.perspectiveNativeImage(ptVertex, defaultWorkWidth, workHeight);
            result_module = bitmapEdit.getBitmapFromNativeImage();
        } else {
            result_module = null;
        }

        // Released on both success and failure.
        bitmapEdit.releaseNativeImage();
        return result_module;
    }

    /**
     * 새로 인식된 장표영역이 이전 인식된 장표영역(_nResultPts)과 유사한지 여부를 반환.
     *
     * 장표 형태와 Orientation 값을 지정하지 않으면 가로 화면의 신분증으로 가정. -> ORIENTATION_LANDSCAPE | TYPE_ID_CARD
     *
     * @param _data             미리보기 이미지
     * @param _imageWidth       이미지 너비
     * @param _imageHeight      이미지 높이
     * @param _rotaion          이미지 회전각. 어플리케이션에서 이미지를 회전시켜 표시할 경우. 0, 90, 180, 270 중 선택
     * @param _nResultPts       이전 인식된 장표영역의 4개의 point 꼭지점 좌표. 인식 성공시 새로 인식된 좌표로 갱신됨.
     * @return FIND_AREA_FAIL       장표인식 실패  : 장표가 검출되지 않았음.
     *         FIND_AREA_DIFFERENT  장표인식 성공  :  장표가 검출됨. 인식결과 영역이 이전 인식된 장표영역과 다름
     *         FIND_AREA_SIMILAR    장표인식 성공  :  장표가 검출됨. 인식결과 영역이 이전 인식된 장표영역과 유사
     */
    public static int checkAreaSimilar(byte[] _data,
                                       int _imageWidth,
                                       int _imageHeight,
                                       int _rotaion,
                                       int _nResultPts[]) {
        return checkAreaSimilar(_data, ORIENTATION_LANDSCAPE | TYPE_ID_CARD, _imageWidth, _imageHeight, _rotaion, _nResultPts, null, false);
    }

    /**
     * 새로 인식된 장표영역이 이전 인식된 장표영역(_nResultPts)과 유사한지 여부를 반환.
     *
     * @param _data             미리보기 이미지
     * @param _typeDocument     장표 종류 | 이미지 방향(가로,세로)
     * @param _imageWidth       이미지 너비
     * @param _imageHeight      이미지 높이
     * @param _rotaion          이미지 회전각. 어플리케이션에서 이미지를 회전시켜 표시할 경우. 0, 90, 180, 270 중 선택
     * @param _nResultPts       이전 인식된 장표영역의 4개의 point 꼭지점 좌표. 인식 성공시 새로 인식된 좌표로 갱신됨.
     * @return FIND_AREA_FAIL       장표인식 실패  : 장표가 검출되지 않았음.
     *         FIND_AREA_DIFFERENT  장표인식 성공  :  장표가 검출됨. 인식결과 영역이 이전 인식된 장표영역과 다름
     *         FIND_AREA_SIMILAR    장표인식 성공  :  장표가 검출됨. 인식결과 영역이 이전 인식된 장표영역과 유사
     */
    public static int checkAreaSimilar(byte[] _data,
                                       int _typeDocument,
                                       int _imageWidth,
                                       int _imageHeight,
                                       int _rotaion,
                                       int _nResultPts[]) {
        return checkAreaSimilar(_data, _typeDocument, _imageWidth, _imageHeight, _rotaion, _nResultPts, null, false);
    }

    /**
     * 새로 인식된 장표영역이 이전 인식된 장표영역(_nResultPts)과 유사한지 여부를 반환.
     *
     * @param _data             미리보기 이미지
     * @param _typeDocument     장표 종류 : 신분증(TYPE_ID_CARD), 문서(TYPE_DOCUMENT_A4) | 이미지 방향 : 가로(ORIENTATION_LANDSCAPE), 세로(ORIENTATION_PORTRAIT)
     * @param _imageWidth       이미지 너비
     * @param _imageHeight      이미지 높이
     * @param _rotaion          이미지 회전각. 어플리케이션에서 이미지를 회전시켜 표시할 경우. 0, 90, 180, 270 중 선택
     * @param _nResultPts       이전 인식된 장표영역의 4개의 point 꼭지점 좌표. 인식 성공시 새로 인식된 좌표로 갱신됨.
     * @param _bound            장표인식 수행 범위
     * @param _usePreprocessing 인식 옵션 플래그
     * @return FIND_AREA_FAIL       장표인식 실패  : 장표가 검출되지 않았음.
     *         FIND_AREA_DIFFERENT  장표인식 성공  :  장표가 검출됨. 인식결과 영역이 이전 인식된 장표영역과 다름
     *         FIND_AREA_SIMILAR    장표인식 성공  :  장표가 검출됨. 인식결과 영역이 이전 인식된 장표영역과 유사
     */
    public static int checkAreaSimilar(byte[] _data,
                                       int _typeDocument,
                                       int _imageWidth,
                                       int _imageHeight,
                                       int _rotaion,
                                       int _nResultPts[],
                                       Rect _bound,
                                       boolean _usePreprocessing) {

        //장표 인식 타입 설정
        int type;

        // _nResultPts is both input (previous corners) and output, and needs at least 8 entries.
        if(_nResultPts == null)
            return FIND_AREA_FAIL;

        int orientation = (_typeDocument & 0xf00);
        int typeOption = (_typeDocument & 0xf);

        if (typeOption == TYPE_ID_CARD) {
            type = 0;
        } else if (typeOption == TYPE_DOCUMENT_A4) {
            type = 2;
        } else
            return FIND_AREA_FAIL;

        if (_rotaion == 90 || _rotaion == 270) {
            if (orientation == ORIENTATION_LANDSCAPE)
                type |= ORIENTATION_PORTRAIT;
            else
                type |= ORIENTATION_LANDSCAPE;
        } else {
            if (orientation == ORIENTATION_LANDSCAPE)
                type |= ORIENTATION_LANDSCAPE;
            else
                type |= ORIENTATION_PORTRAIT;
        }

        //변수 선언
        int nResultTmp;           //장표인식 결과 판정
        int nResultPts[] = new int[8];    //결과좌표 임시저장
        Rect rcRotate = new Rect();
        int nResult = FIND_AREA_FAIL;

        // _bound is in display coordinates and is mapped back into the unrotated buffer. Example:
        // with a 480-high image at 90 degrees, bound (100,50,300,200) becomes (50,180,200,380).
        if(_bound != null && !_bound.isEmpty()) {
            //범위 재정의 (회전에 따라 필요함)
            switch (_rotaion) {
                case 90:
                    rcRotate.set(_bound.top, _imageHeight - _bound.right, _bound.bottom, _imageHeight - _bound.left);
                    break;
                case 180:
                    rcRotate.set(_imageWidth - _bound.right, _imageHeight - _bound.bottom, _imageWidth - _bound.left, _imageHeight - _bound.top);
                    break;
                case 270:
                    rcRotate.set(_imageWidth - _bound.bottom, _bound.left, _imageWidth - _bound.top, _bound.right);
                    break;
                default:
                    rcRotate.set(_bound.left, _bound.top, _bound.right, _bound.bottom);
                    break;
            }

            //영역이 이미지 안에 있으면 해당 영역에서 인식, 아니면 실패
            if (rcRotate.left >= 0 && rcRotate.top >= 0 && rcRotate.right <= _imageWidth && rcRotate.bottom <= _imageHeight) {
                // A mapped bound reaching outside the image skips detection and fails.
                nResultTmp = DocumentArea.findOnPreviewCrop(
                        type,               // 인식할 장표 형태 + (가로형/세로형)
                        _data,              // 이미지 데이터
                        _imageWidth,        // 이미지 가로
                        _imageHeight,       // 이미지 세로
                        _imageWidth,        // 이미지 한줄의 길이 (보통 가로 사이즈와 같음)
                        rcRotate.left,      // 인식 영역 크랍 left
                        rcRotate.top,       // 인식 영역 크랍 top
                        rcRotate.right,     // 인식 영역 크랍 right
                        rcRotate.bottom,    // 인식 영역 크랍 bottom
                        USE_WHITE_BALANCE,  // draw white balance in preview
                        _usePreprocessing,
                        nResultPts
                );
            } else {
                nResultTmp = 0;
            }
        }
        //영역이 설정 되지 않은 경우 전체 이미지에서 인식
        else {
            nResultTmp = DocumentArea.findOnPreview(
                    type,               // 인식할 장표 형태 + (가로형/세로형)
                    _data,              // 이미지 데이터
                    _imageWidth,        // 이미지 가로
                    _imageHeight,       // 이미지 세로
                    _imageWidth,        // 이미지 한줄의 길이 (보통 가로 사이즈와 같음)
                    USE_WHITE_BALANCE,  // draw white balance in preview
                    _usePreprocessing,
                    nResultPts
            );

            // A whole-image frame makes the crop offset added later zero.
            rcRotate.set(0, 0, _imageWidth - 1, _imageHeight - 1);
        }

        //결과 영역이 입력 영역내 있는지 판정
        if (nResultTmp == 1) {
            // Corners are crop-relative and tested against the frame size. Rect.contains excludes
            // the right and bottom edges.
            Rect boundCheck = new Rect(0, 0, rcRotate.width() - 1, rcRotate.height() - 1);

            for (int i = 0; i < 4; i++) {
                if(!boundCheck.contains(nResultPts[i * 2 + 0], nResultPts[i * 2 + 1])) {
                    nResultTmp = 2;
                }
            }
        }

        //성공시 결과 좌표 정의
        int resultPts[];
        // The crop offset is added before rotation because getTransformPointsPreview works in
        // whole-buffer coordinates.
        if (nResultTmp == 1) {
            //크랍 영역 기준 좌표를 이미지 기준 좌표로 보정
            for (int i = 0; i < 4; i++) {
                nResultPts[i * 2 + 0] += rcRotate.left;
                nResultPts[i * 2 + 1] += rcRotate.top;
            }

            // 미리보기 이미지가 회전된 경우 장표의 영역좌표를 미리보기 화면에 맞도록 변환.
            resultPts = new int[8];
            // Similarity is judged against the previous corners first. They are then overwritten
            // with the new ones whether or not the areas are similar.
            getTransformPointsPreview(_rotaion, _imageWidth, _imageHeight, nResultPts, resultPts);

            //유사도 계산 및 판정
            boolean isSimilar = AreaCheck.check(_nResultPts, resultPts);

            //좌표 복사
            System.arraycopy(resultPts, 0, _nResultPts, 0, 8);

            //전달 값 변경
            if(isSimilar)
                nResult = FIND_AREA_SIMILAR;
            else
                nResult = FIND_AREA_DIFFERENT;
        }

        // Any detection failure, including a corner outside the frame, returns FIND_AREA_FAIL and
        // leaves _nResultPts unchanged.
        return nResult;
    }

    /**
     * 4채널(ARGB) bitmap image 에서 blur 값 구하기
     * 반환값의 의미 : 0 에 가까워질수록 blur 안함, 1 에 가까워질수록 blur 함
     *
     * @param data   : true color 4채널 byte[]
     * @param width  : byte[] 가로 사이즈
     * @param height : byte[] 세로 사이즈
     * @return       : blur value, 입력이 잘못된 경우 1
     */
    public static double getBlurValue(byte[] data, int width, int height) {
        // Invalid input reports 1, the most-blurred value.
        if (data == null || width <= 0 || height <= 0)
            return 1;
        return BlurDetection.getBlurValue2(data, width, height, true, false);
    }

    /**
     * 회수되지 않은 Bitmap 을 recycle
     */
    public static void recycleBitmap(Bitmap _bm) {
        // Null-safe, and may be called repeatedly on the same bitmap.
        if (_bm == null)
            return;

        if (!_bm.isRecycled())
            _bm.recycle();
    }
}
