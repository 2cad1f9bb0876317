package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Face checks of an ID card photo (an encoded image) through the platform's android.media.FaceDetector.
 * detect*: 0 when the photo holds one face, its left top in point; 1 no face, 2 more than one, 3 no image.
 * analyze*: the face's record "midX,midY,eyesDistance,confidence" at the head of the buffer, and its score
 * (confidence in hundredths), or the negative detect code. Document and captured image are checked alike.
 */
public class FaceDetector {

    private Activity activity;

    /** Answers 1 when ready; the configuration path is unused by the platform detector. */
    public int initialize(String configPath, Activity activity) {
        this.activity = activity;
        return activity != null ? 1 : 0;
    }

    public int detectDocument(byte[] image, int size, int[] point) {
        return detect(image, size, point, null);
    }

    public int detectCapturedImage(byte[] image, int size, int[] point) {
        return detect(image, size, point, null);
    }

    public int analyzeDocument(byte[] image, int size, byte[] record) {
        return analyze(image, size, record);
    }

    public int analyzeCapturedImage(byte[] image, int size, byte[] record) {
        return analyze(image, size, record);
    }

    public void release() {
        activity = null;
    }

    private int analyze(byte[] image, int size, byte[] record) {
        android.media.FaceDetector.Face[] face = new android.media.FaceDetector.Face[1];
        int code = detect(image, size, new int[2], face);
        if (code != 0) return -code;
        PointF mid = new PointF();
        face[0].getMidPoint(mid);
        byte[] text = String.format(Locale.US, "%d,%d,%d,%.2f", (int) mid.x, (int) mid.y,
                (int) face[0].eyesDistance(), face[0].confidence()).getBytes(StandardCharsets.US_ASCII);
        Arrays.fill(record, (byte) 0);
        System.arraycopy(text, 0, record, 0, Math.min(text.length, record.length));
        return Math.round(face[0].confidence() * 100);
    }

    private int detect(byte[] image, int size, int[] point, android.media.FaceDetector.Face[] found) {
        if (activity == null) throw new IllegalStateException("not initialized");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, size, options);
        if (bitmap == null || bitmap.getWidth() < 2) return 3;
        // The platform detector takes RGB 565 with an even width.
        Bitmap even = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() & ~1, bitmap.getHeight());
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[2];
        int count = new android.media.FaceDetector(even.getWidth(), even.getHeight(), faces.length).findFaces(even, faces);
        if (count != 1) return count == 0 ? 1 : 2;
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float eyes = faces[0].eyesDistance();
        point[0] = Math.max(0, (int) (mid.x - eyes));
        point[1] = Math.max(0, (int) (mid.y - eyes));
        if (found != null) found[0] = faces[0];
        return 0;
    }
}
