/*
 * Shows a bottom-anchored dialog that runs a fingerprint scan through FingerprintManagerCompat
 * with a caller-supplied Cipher, and forwards each outcome to an AuthenticationCompatCallback.
 * createDialog packs the texts into fragment arguments, and onViewCreated copies them into the
 * layout. onResume starts a scan when hardware is present, while onPause, onDestroyView and
 * onDetach cancel it through stopAuthIfRunning. setCipher has to be called before the fragment
 * resumes, because startAuth wraps mCipher in the CryptoObject at that moment. Scan events update
 * a status line through displayStatusText, whose delayed runnable restores the placeholder and,
 * for errors, closes the dialog.
 */
package dravetra.safetoken.biometric;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import javax.crypto.Cipher;

public class BiometricPromptCompat extends DialogFragment {

    /**
     * Argument keys. The subtitle and description keys are present only when those texts are
     * non-empty, and onViewCreated hides a view whose key is absent.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_SUBTITLE = "arg_subtitle";
    private static final String ARG_DESCRIPTION = "arg_description";
    private static final String ARG_NEGATIVE_BUTTON_TITLE = "arg_negative_button_title";

    private Context mContext;
    /**
     * Signal of the scan in flight, or null when no scan runs. startAuth sets it and
     * stopAuthIfRunning cancels and clears it.
     */
    private CancellationSignal mCancellationSignal;
    private Cipher mCipher;
    private AuthenticationCompatCallback mCallback;
    /**
     * Pending reset of the status line, kept so that a newer message or a stop can remove it
     * before it fires.
     */
    private Runnable mStatusTextRunnable;
    private final Handler mStatusHandler = new Handler(Looper.getMainLooper());
    /**
     * Signal captured by onPause just before it cancels the scan, so the cancel error that scan
     * then raises can be recognised and dropped.
     */
    private CancellationSignal mPausedSignal;
    private TextView mPlaceholderText;
    private TextView mStatusText;
    private ImageView mFingerprintIcon;
    private boolean isScanning = false;

    /**
     * Title and negative-button text are always stored, even when null. Subtitle and description
     * are stored only when non-null and non-empty; for example, createDialog("Sign", "", null,
     * "Cancel") stores just the title and button keys, so both optional views are hidden.
     */
    static BiometricPromptCompat createDialog(
            String title,
            String subtitle,
            String description,
            String negativeButtonTitle
    ) {
        BiometricPromptCompat fragment = new BiometricPromptCompat();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_NEGATIVE_BUTTON_TITLE, negativeButtonTitle);
        if (subtitle != null && subtitle.length() > 0) {
            args.putString(ARG_SUBTITLE, subtitle);
        }
        if (description != null && description.length() > 0) {
            args.putString(ARG_DESCRIPTION, description);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setAuthenticationCallback(AuthenticationCompatCallback callback) {
        this.mCallback = callback;
    }

    public void setCipher(Cipher cipher) {
        this.mCipher = cipher;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    /**
     * The no-title feature has to be requested before the dialog receives its content view, which
     * DialogFragment installs after this method returns the inflated layout.
     */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.fingerprint_compat_dialog, container, false);
        return v;
    }

    /**
     * Sizes the window once it exists: full screen width, height wrapping the content, anchored to
     * the bottom, with a transparent background so only the layout's own background shows, and the
     * DialogAnimation style for enter and exit.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(params);
    }

    /**
     * Each resume starts a fresh scan. Without hardware, the callback hears about it and the
     * dialog closes at once.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (BiometricUtils.isHardwareSupported(mContext)) {
            startAuth();
        } else {
            if (mCallback != null) {
                mCallback.biometricAuthenticationNotSupported();
            }
            closeDialog();
        }
    }

    /**
     * The signal must be copied before stopAuthIfRunning nulls mCancellationSignal, otherwise the
     * cancel error caused by pausing would be reported as a user cancel.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPausedSignal = mCancellationSignal;
        stopAuthIfRunning();
    }

    /**
     * stopAuthIfRunning can run more than once: after the first call the signal and runnable are
     * null, so later calls do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAuthIfRunning();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopAuthIfRunning();
    }

    /**
     * A missing title key or negative-button key throws IllegalStateException; the subtitle and
     * description are optional.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            throw new IllegalStateException("No arguments found.");
        }
        if (!getArguments().containsKey(ARG_TITLE)) {
            throw new IllegalStateException("Title cannot be null.");
        }
        TextView titleTextView = view.findViewById(R.id.title_tv);
        titleTextView.setText(getArguments().getString(ARG_TITLE));
        titleTextView.setSelected(true);

        TextView subtitleTextView = view.findViewById(R.id.subtitle_tv);
        if (getArguments().containsKey(ARG_SUBTITLE)) {
            subtitleTextView.setText(getArguments().getString(ARG_SUBTITLE));
        } else {
            subtitleTextView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = view.findViewById(R.id.description_tv);
        if (getArguments().containsKey(ARG_DESCRIPTION)) {
            descriptionTextView.setText(getArguments().getString(ARG_DESCRIPTION));
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        if (!getArguments().containsKey(ARG_NEGATIVE_BUTTON_TITLE)) {
            throw new IllegalStateException("Description cannot be null.");
        }

        // The negative button only closes the dialog; closeDialog cancels the running scan before
        // dismissing.
        Button negativeButton = view.findViewById(R.id.negative_btn);
        negativeButton.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_TITLE));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiometricPromptCompat.this.closeDialog();
            }
        });

        // The status line starts hidden behind the placeholder; displayStatusText swaps the two
        // and its runnable swaps them back.
        mStatusText = view.findViewById(R.id.fingerprint_status_tv);
        mStatusText.setVisibility(View.INVISIBLE);

        mPlaceholderText = (TextView) view.findViewById(R.id.fingerprint_placeholder_tv);
        mPlaceholderText.setVisibility(View.VISIBLE);

        mFingerprintIcon = (ImageView) view.findViewById(R.id.fingerprint_symbol_iv);
    }

    /**
     * Touching outside does not cancel, so the dialog ends through the negative button, the back
     * key or a scan outcome.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * When no fingerprint is enrolled, hasNoBiometricEnrolled is reported and no scan starts, but
     * the dialog stays open. Otherwise each call creates its own CancellationSignal, which the
     * callback captures so it can compare that signal with mPausedSignal.
     */
    private void startAuth() {
        if (isScanning) {
            stopAuthIfRunning();
        }

        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(mContext);
        if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
            if (mCallback != null) {
                mCallback.hasNoBiometricEnrolled();
            }
            return;
        }

        FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(mCipher);
        final CancellationSignal cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Drops only the cancel error of the scan that onPause stopped. The scan restarted
                // by onResume has a new signal, so its errors still pass.
                if (cancellationSignal == mPausedSignal
                        && errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }

                // Both cancel codes map to onAuthenticationCanceled and missing hardware maps to
                // biometricAuthenticationNotSupported. Other codes are translated by
                // getSafeTokenBiometricAuthError. Every error that gets past the first check then
                // shows its text with the error icon and closes the dialog after the delay.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    if (mCallback != null) {
                        mCallback.onAuthenticationCanceled();
                    }
                } else if (errMsgId == BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT) {
                    if (mCallback != null) {
                        mCallback.biometricAuthenticationNotSupported();
                    }
                } else {
                    int errorCode = getSafeTokenBiometricAuthError(errMsgId);
                    if (mCallback != null) {
                        mCallback.onAuthenticationError(errorCode, errString.toString());
                    }
                }
                displayStatusText(errString.toString(), true, true);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (mCallback != null) {
                    mCallback.onAuthenticationHelp(helpMsgId, helpString.toString());
                }
                displayStatusText(helpString.toString(), false, false);
            }

            @Override
            public void onAuthenticationFailed() {
                displayStatusText(getString(R.string.fingerprint_not_recognised), false, true);
                if (mCallback != null) {
                    mCallback.onAuthenticationFailed();
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (mCallback != null) {
                    mCallback.onAuthenticationSucceeded(result.getCryptoObject().getCipher());
                }
                closeDialog();
            }
        };

        // The signal is stored before authenticate so that stopAuthIfRunning can cancel this scan.
        // Flags are 0, and callbacks arrive on the main looper, so they may touch views directly.
        mCancellationSignal = cancellationSignal;
        Handler handler = new Handler(Looper.getMainLooper());
        fingerprintManagerCompat.authenticate(cryptoObject, 0, mCancellationSignal, authenticationCallback, handler);
    }

    /**
     * Removes the pending status reset first, so no reset or delayed close runs after a stop.
     * Nulling the signal marks that no scan is running.
     */
    private void stopAuthIfRunning() {
        if (mStatusTextRunnable != null) {
            mStatusHandler.removeCallbacks(mStatusTextRunnable);
            mStatusTextRunnable = null;
        }

        if (mCancellationSignal != null) {
            isScanning = false;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even when a scan callback arrives after the
     * host has saved its state.
     */
    private void closeDialog() {
        stopAuthIfRunning();
        dismissAllowingStateLoss();
    }

    private void displayStatusText(String text, boolean isDismiss, boolean isInfoIcon) {
        if (isInfoIcon) {
            mFingerprintIcon.setImageResource(R.drawable.ic_error_outlined_white);
        }
        mPlaceholderText.setVisibility(View.INVISIBLE);
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setText(text);
        if (mStatusTextRunnable != null) {
            mStatusHandler.removeCallbacks(mStatusTextRunnable);
        }
        mStatusTextRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the dialog is gone or hidden, the reset neither touches views nor dismisses
                // a second time.
                if (getDialog() == null || !getDialog().isShowing()) {
                    return;
                }
                if (isInfoIcon) {
                    mFingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white);
                }
                mPlaceholderText.setVisibility(View.VISIBLE);
                mStatusText.setVisibility(View.INVISIBLE);
                mStatusText.setText("");
                if (isDismiss) {
                    closeDialog();
                }
            }
        };
        mStatusHandler.postDelayed(mStatusTextRunnable, 1000);
    }

    /**
     * Maps platform BiometricPrompt error codes to the library's own numbers, and returns any code
     * not listed unchanged. For example, BIOMETRIC_ERROR_LOCKOUT becomes 20005 and
     * BIOMETRIC_ERROR_TIMEOUT becomes 20008.
     */
    static int getSafeTokenBiometricAuthError(int errorCode) {
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                errorCode = 20003;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                errorCode = 20008;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
                errorCode = 20001;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                errorCode = 20005;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                errorCode = 20006;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                errorCode = 20010;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                errorCode = 20007;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT:
                errorCode = 20002;
                break;
        }
        return errorCode;
    }
}
