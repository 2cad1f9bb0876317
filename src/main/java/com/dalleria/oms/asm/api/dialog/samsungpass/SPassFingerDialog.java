package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;

/**
 * The Samsung Pass fingerprint dialog: asks for the fingerprint while it shows, with a close button.
 */
public class SPassFingerDialog extends Dialog {
    private final FingerprintManager mFingerprint;
    private final FingerprintManager.FingerprintAuthenticateListener mListener;
    private setOnCloseFingerListener mCloseListener;

    public interface setOnCloseFingerListener {
        void onClickClose();

        void onTryOver();
    }

    public SPassFingerDialog(Context context, FingerprintManager fingerprint,
            FingerprintManager.FingerprintAuthenticateListener listener, int themeResId) {
        super(context, themeResId);
        mFingerprint = fingerprint;
        mListener = listener;
        Button close = new Button(context);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.onClickClose();
            }
        });
        setContentView(close);
    }

    public void onClickCloseFingerListener(setOnCloseFingerListener listener) {
        mCloseListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFingerprint.startIdentify(mListener);
    }
}
