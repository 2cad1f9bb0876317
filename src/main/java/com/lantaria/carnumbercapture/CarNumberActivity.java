package com.lantaria.carnumbercapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.idcardcapture.CameraActivity;
import com.lantaria.idcardcapture.camera.test.CarCameraView;
import com.lantaria.idcardcapture.image.ImageController;

/**
 * The licence plate shot: the camera with the caller's title and a shutter. A shot returns RETURN_OK with
 * the photo as JPEG under DATA_ENCRYT_IMAGE_BYTE_ARRAY (the caller reads the plate from it); back cancels. DATA_DOCUMENT_ORIENTATION 0x200 turns the screen to landscape.
 */
public class CarNumberActivity extends Activity {

    public static final int ORIENTATION_LANDSCAPE = 0x200;

    private CarCameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getIntExtra(CameraActivity.DATA_DOCUMENT_ORIENTATION, 0) == ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        FrameLayout root = new FrameLayout(this);
        cameraView = new CarCameraView(this, null, 0);
        root.addView(cameraView);

        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(CameraActivity.DATA_TITLE_MESSAGE_MANUAL));
        title.setTextColor(0xFFFFFFFF);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        Button shutter = new Button(this);
        shutter.setText("촬영");
        shutter.setOnClickListener(v -> cameraView.takePicture((bitmap, camera) -> onShot(bitmap)));
        root.addView(shutter, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void onShot(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, "촬영에 실패하였습니다. 다시 촬영해 주세요.", Toast.LENGTH_SHORT).show();
            cameraView.startPreview();
            return;
        }
        Intent data = new Intent();
        data.putExtra(CameraActivity.DATA_ENCRYT_IMAGE_BYTE_ARRAY, ImageController.bitmapToByteArray(bitmap));
        ImageController.recyclesBitmap(bitmap);
        setResult(CameraActivity.RETURN_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        cameraView.onPause();
        super.onPause();
    }
}
