package com.fendedex.lib;

/**
 * @brief Detection 이벤트를 받기위한 리스너 클래스입니다.
 */
public class PaceDetectionListener {
    /**
     * @brief 이미지 추출이 끝난 다음 이벤트를 받기 위한 콜백을 등록합니다.
     */
    public interface DetectedResult {
        /**
         * @brief 카메라 preview에서 이미지를 캡쳐하였을때 콜백됩니다.
         */
        public void onStart();

        /**
         * @brief 이미지 추출이 완료되고 추출한 이미지 자르기 처리가 완료가 되었을때 콜백 됩니다.
         * @param isSuccess true 이미지를 추출하였음, 등록한 리스너의 onCompleted 함수가 실행됩니다. \n
         * false 이미지 추출에 실패 하였음, onMessage 함수로 에러 메세지를 콜백 합니다.
         */
        public void onFinish(boolean isSuccess);

        /**
         * @brief setOnDetectedResult() 함수 호출로 등록이 정상적으로 되었다면 onFinish()함수 호출 이후에 이미지 추출이 완료 된 다음 콜백됩니다. \n
         * 하나의 값이라도 빠짐이 없는지 확인 해야합니다. 정상적으로 추출된 이미지가 아닐시 값이 빠질수 있습니다.
         * @param isTouchCapture takePicture() 호출에 의해 콜백 되었는지 여부입니다. true takePicture() 호출 상태 \n
         * false manualData 값 호출 및 PacePreview 화면에서 미리보기 화면이미지를 터치해서 콜백되었습니다.
         * @param data 추출한 이미지의 byte[] 값 입니다.
         */
        public void onCompleted(boolean isTouchCapture, byte[] data);
    }

    /**
     * @brief 이미지 추출에 에러가 발행되었을때 이벤트를 받기 위한 콜백을 등록합니다.
     */
    public interface ErrorResult {

        /**
         * @brief 이미지 처리간 에러가 발생 하였을때 콜백 됩니다.
         *  @param nCode 발생한 에러 코드값입니다.
         *  @param message 발생한 에러 메세지입니다.
         */
        public void onMessage(int nCode, String message);
    }
}
