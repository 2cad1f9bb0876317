// Stand-in for the TedImagePicker library's gun0912.tedimagepicker.builder.TedImagePicker, in the form
// the app calls (not served): it picks images through the platform's own content picker, registered
// on the activity's ActivityResultRegistry, and answers the listener with the chosen Uri(s).
package gun0912.tedimagepicker.builder;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import gun0912.tedimagepicker.builder.listener.OnCancelListener;

public class TedImagePicker {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    public interface OnSelectedListener {
        void onSelected(Uri uri);
    }

    public interface OnMultiSelectedListener {
        void onSelected(List<Uri> uriList);
    }

    public static Builder with(ComponentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final ComponentActivity activity;
        private OnCancelListener cancelListener;
        private int maxCount = Integer.MAX_VALUE;
        private String maxCountMessage;

        Builder(ComponentActivity activity) {
            this.activity = activity;
        }

        public Builder showCameraTile(boolean show) {
            return this;
        }

        public Builder setCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder max(int count, String message) {
            maxCount = count;
            maxCountMessage = message;
            return this;
        }

        private String key() {
            return "TedImagePicker#" + SEQUENCE.incrementAndGet();
        }

        private void cancelled() {
            if (cancelListener != null) cancelListener.onCancel();
        }

        public void start(OnSelectedListener listener) {
            ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String> launcher = activity.getActivityResultRegistry().register(key(),
                    new ActivityResultContracts.GetContent(), uri -> {
                        holder[0].unregister();
                        if (uri == null) cancelled();
                        else listener.onSelected(uri);
                    });
            holder[0] = launcher;
            launcher.launch("image/*");
        }

        public void startMultiImage(OnMultiSelectedListener listener) {
            ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String> launcher = activity.getActivityResultRegistry().register(key(),
                    new ActivityResultContracts.GetMultipleContents(), uris -> {
                        holder[0].unregister();
                        if (uris == null || uris.isEmpty()) {
                            cancelled();
                            return;
                        }
                        List<Uri> picked = new ArrayList<>(uris.subList(0, Math.min(maxCount, uris.size())));
                        if (picked.size() < uris.size() && maxCountMessage != null) {
                            android.widget.Toast.makeText(activity, maxCountMessage, android.widget.Toast.LENGTH_SHORT).show();
                        }
                        listener.onSelected(picked);
                    });
            holder[0] = launcher;
            launcher.launch("image/*");
        }
    }
}
