package com.fendedex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The manual detection view's display of the image; its warp is the native engine's, which isn't here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaceManualDetectionViewTest {

    @Test
    public void aPortraitViewShowsASquareImageSquareAndCentred() {
        Bitmap image = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        PaceManualDetectionView view = new PaceManualDetectionView(RuntimeEnvironment.getApplication());
        assertTrue(view.setImage(png.toByteArray()));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 600);
        Bitmap screen = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));

        // 300 x 300 from y 150 to 450, above the corner markers' area
        assertEquals(Color.TRANSPARENT, screen.getPixel(150, 100));
        assertEquals(Color.RED, screen.getPixel(150, 160));
        assertEquals(Color.TRANSPARENT, screen.getPixel(150, 500));
    }
}
