/*
 * Grid adapter that draws rows of the chooser activity's cursor, read through ed, as thumbnail
 * image views. getCount follows the cursor's row count. getView moves the cursor to the position,
 * reads an image id and an orientation at the column indexes tC and yA, and dims selected cells.
 * When Ad is true, it hands the load to Ic on mA. Items and ids are just the positions.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synconset.MultiImageChooserActivity;

public class ImageGridAdapter extends BaseAdapter {
    public final MultiImageChooserActivity activity;

    @Override
    public int getCount() {
        // With no cursor the grid reports zero cells instead of failing.
        return MultiImageChooserActivity.ed(activity) != null ? MultiImageChooserActivity.ed(activity).getCount() : 0;
    }

    private ImageGridAdapter(MultiImageChooserActivity activity) {
        this.activity = activity;
    }

    /**
     * The ChooserHelper argument is ignored; this only delegates to the private constructor.
     */
    public ImageGridAdapter(MultiImageChooserActivity activity, ChooserHelper chooserHelper) {
        this(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A view handed back for recycling is reused. A new ThumbnailView is made only when none
        // is given.
        if (view == null) {
            ThumbnailView thumbnailView = new ThumbnailView(this.activity, this.activity);
            view = thumbnailView;
            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageView imageView = (ImageView) view;
        // Clearing the bitmap first keeps a recycled cell from showing its previous image, both
        // while a new one loads and when an early return below leaves it blank.
        imageView.setImageBitmap(null);
        if (!MultiImageChooserActivity.ed(this.activity).moveToPosition(position)) {
            return imageView;
        }
        // A column index of -1 means the id column was not found, so the cell stays blank.
        if (MultiImageChooserActivity.tC(this.activity) == -1) {
            return imageView;
        }
        int imageId = MultiImageChooserActivity.ed(this.activity).getInt(MultiImageChooserActivity.tC(this.activity));
        int orientation = MultiImageChooserActivity.ed(this.activity).getInt(MultiImageChooserActivity.yA(this.activity));
        // When lB marks the position as selected, the image is drawn at alpha 128 of 255 (about
        // half) over the rc color. Otherwise it gets full alpha 255 and background 0, which is
        // transparent.
        if (this.activity.lB(position)) {
            // setImageAlpha exists from API level 16; older levels fall back to setAlpha.
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setImageAlpha(128);
            } else {
                imageView.setAlpha(128);
            }
            imageView.setBackgroundColor(MultiImageChooserActivity.rc(this.activity));
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setImageAlpha(255);
            } else {
                imageView.setAlpha(255);
            }
            imageView.setBackgroundColor(0);
        }
        if (MultiImageChooserActivity.Ad(this.activity)) {
            MultiImageChooserActivity.mA(this.activity).Ic(imageId, imageView, MultiImageChooserActivity.Ab(this.activity), orientation);
        }
        return imageView;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
