/*
 * Wraps an Android PopupWindow, holding its content view and an optional background. A caller sets
 * the content, either as a View or by inflating a layout id, before calling show. show throws
 * IllegalStateException when no content is set. Otherwise it calls the onPrepare hook, installs
 * the background (an empty BitmapDrawable when none was set), sizes the window and makes it
 * touchable, focusable and outside-touchable. show only configures the window; it makes no call
 * that displays it.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows {

    protected Context context;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected View contentView;
    protected Drawable background = null;

    /**
     * Stores the view and hands it to the popup in one step, so the field and the popup stay in
     * sync.
     */
    public void setContentView(View contentView) {
        popupWindow.setContentView(this.contentView =
                contentView);
    }

    public PopupWindows(Context context) {

        this.context = context;

        popupWindow = new PopupWindow(context);

        windowManager = (WindowManager) context.getSystemService(RecycleUtils.decode(""));
    }

    protected void onCreate() {
    }

    /**
     * Subclass hook, run by show before the window is configured.
     */
    protected void onPrepare() {
    }

    protected void show(int width) {
        if (contentView == null) {
            throw new IllegalStateException(AlgorithmNames.decode(""));
        }

        onPrepare();

        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        // A width of zero or below falls back to WRAP_CONTENT, while a positive width is used as
        // given.
        if (width > 0) {
            popupWindow.setWidth(width);
        } else {
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);

    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setContentView(int layoutResID) {

        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(RecycleUtils.decode(""));
        // Inflates with a null parent, so the root's layout params are not resolved against any
        // parent.
        setContentView(inflator.inflate(layoutResID, null));
    }

    public void setBackgroundDrawable(Drawable background) {
        // Only stored here; it takes effect on the next call to show.
        this.background = background;
    }


    public void dismiss() {
        popupWindow.dismiss();
    }
}
