package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

/**
 * The Samsung Pass iris dialog: a guide text and a close button; asks for the iris while it shows.
 */
public class SPassIrisDialog extends Dialog {
    private final IrisManager mIris;
    private final IrisManager.IrisAuthenticateListener mListener;
    private final TextView mGuide;
    private setOnCloseIrisListener mCloseListener;

    public interface setOnCloseIrisListener {
        void onClickClose();
    }

    public SPassIrisDialog(Context context, IrisManager iris, IrisManager.IrisAuthenticateListener listener, int themeResId) {
        super(context, themeResId);
        mIris = iris;
        mListener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mGuide = new TextView(context);
        layout.addView(mGuide);
        Button close = new Button(context);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.onClickClose();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    public void onClickCloseIrisListener(setOnCloseIrisListener listener) {
        mCloseListener = listener;
    }

    public void setIrisGuideText(CharSequence text) {
        mGuide.setText(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIris.startIdentify(mGuide, mListener);
    }
}
