package com.lantaria.idcardcapture.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lantaria.idcardcapture.CameraActivity;

/** The capture screen's overlay: each draw paints the activity's card area and then the corners it found. */
public class CameraView extends View {

    private final CameraActivity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraView(CameraActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        activity.displayIpp(canvas, paint);
        activity.displayCornerMark(canvas, paint);
    }
}
