// Stand-in for the third-party image picker's com.synconset.MultiImageChooserActivity (not served): the outer class
// of its pieces in unnamed (ImageGridAdapter with ThumbnailView, ChooserButtonClickListener, DialogCancelListener),
// with the members they use. It shows the device's images (MediaStore) in a grid of thumbnails; a tap selects or
// unselects one, up to MAX_IMAGES (15 unless the intent says otherwise; one more is refused with a notice); "완료"
// answers RESULT_OK with the chosen images' content URIs (string list extra MULTIPLEFILENAMES).
package com.synconset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.ChooserButtonClickListener;
import unnamed.DialogCancelListener;
import unnamed.ImageGridAdapter;

public class MultiImageChooserActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String MAX_IMAGES_KEY = "MAX_IMAGES";
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private final ArrayList<Integer> selected = new ArrayList<>();
    private final Thumbnails thumbnails = new Thumbnails();
    private Cursor cursor;
    private int idColumn = -1;
    private int orientationColumn = -1;
    private int maxImages;
    private int columnWidth;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxImages = getIntent().getIntExtra(MAX_IMAGES_KEY, 15);
        columnWidth = getResources().getDisplayMetrics().widthPixels / 3;
        cursor = getContentResolver().query(IMAGES, new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new ImageGridAdapter(this, null);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        Button done = new Button(this);
        done.setText("완료");
        done.setOnClickListener(new ChooserButtonClickListener(this));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selected.remove(Integer.valueOf(position))) {
            if (selected.size() >= maxImages) {
                new AlertDialog.Builder(this).setMessage("최대 " + maxImages + "장까지 고를 수 있습니다.")
                        .setPositiveButton(android.R.string.ok, new DialogCancelListener(this)).show();
                return;
            }
            selected.add(position);
        }
        adapter.notifyDataSetChanged();
    }

    /** Whether the image at the grid position is chosen. */
    public boolean lB(int position) {
        return selected.contains(position);
    }

    /** Answers the chosen images. */
    public void RB() {
        ArrayList<String> uris = new ArrayList<>();
        for (int position : selected) {
            cursor.moveToPosition(position);
            uris.add(ContentUris.withAppendedId(IMAGES, cursor.getLong(idColumn)).toString());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("MULTIPLEFILENAMES", uris));
        finish();
    }

    /** The device's images. */
    public static Cursor ed(MultiImageChooserActivity activity) {
        return activity.cursor;
    }

    public static int tC(MultiImageChooserActivity activity) {
        return activity.idColumn;
    }

    public static int yA(MultiImageChooserActivity activity) {
        return activity.orientationColumn;
    }

    /** The background of a chosen image. */
    public static int rc(MultiImageChooserActivity activity) {
        return Color.rgb(0x21, 0x96, 0xF3);
    }

    /** Whether thumbnails are loaded now (always: the grid has no fast scroll to wait for). */
    public static boolean Ad(MultiImageChooserActivity activity) {
        return true;
    }

    public static Thumbnails mA(MultiImageChooserActivity activity) {
        return activity.thumbnails;
    }

    /** The thumbnails' size: a third of the screen's width. */
    public static int Ab(MultiImageChooserActivity activity) {
        return activity.columnWidth;
    }

    /** Loads an image's thumbnail into its view off the main thread, turned by the image's orientation. */
    public class Thumbnails {
        public void Ic(int id, ImageView view, int size, int orientation) {
            view.setTag(id);
            new Thread(() -> {
                Bitmap bitmap;
                try {
                    bitmap = Build.VERSION.SDK_INT >= 29
                            ? getContentResolver().loadThumbnail(ContentUris.withAppendedId(IMAGES, id), new Size(size, size), null)
                            : MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                } catch (Exception e) {
                    return;
                }
                if (bitmap != null && orientation != 0) {
                    Matrix turn = new Matrix();
                    turn.postRotate(orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
                }
                Bitmap thumbnail = bitmap;
                runOnUiThread(() -> {
                    if (Integer.valueOf(id).equals(view.getTag())) view.setImageBitmap(thumbnail);
                });
            }).start();
        }
    }
}
