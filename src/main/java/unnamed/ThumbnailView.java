package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.synconset.MultiImageChooserActivity;

/** A thumbnail of MultiImageChooserActivity's grid: a square as wide as its column. */
public class ThumbnailView extends ImageView {
    public final MultiImageChooserActivity activity;

    public ThumbnailView(final Context context, final MultiImageChooserActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
