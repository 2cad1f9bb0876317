// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.sdk.PassService): the service is not available on this
// device, so initialize() throws PassUnsupportedException(DEVICE_NOT_SUPPORTED); no authenticator is
// supported or enabled, no licence is held, and no operation succeeds.
package com.samsung.android.authfw.pass.sdk;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public final class PassService {
    // the state that no installed service reports
    private static final int STATE_NOT_AVAILABLE = -1;
    private static final int FAILED = -1;

    private PassService() {
    }

    public static PassService getInstance(Context context) {
        return new PassService();
    }

    public static void updateSamsungPass(Context context) {
    }

    public void initialize() throws PassUnsupportedException {
        throw new PassUnsupportedException("Samsung Pass is not available on this device",
                PassUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    public int getState() {
        return STATE_NOT_AVAILABLE;
    }

    public int getVersion() {
        return 0;
    }

    public boolean hasPassLicense() {
        return false;
    }

    public void activateLicense(ActivateLicenseListener listener) {
        listener.onFinished(FAILED);
    }

    public void confirmSamsungAccount(SAConfirmListener listener) {
        listener.onFinished(FAILED, "Samsung Pass is not available on this device");
    }

    public void registerAuthenticator(String authenticator) {
    }

    public boolean isSupportedAuthenticator(String authenticator) {
        return false;
    }

    public boolean isEnabledAuthenticator(String authenticator) {
        return false;
    }

    public byte[] getChallenge() {
        return null;
    }

    public void prepareForBind(AuthenticateArgs args, PrepareForBindListener listener) {
        listener.onFinished(FAILED);
    }

    public void bind(BindListener listener, byte[] wrappedData) {
        listener.onFinished(FAILED, null);
    }

    public void prepareForAuthenticate(AuthenticateArgs args, PrepareForAuthenticateListener listener) {
        listener.onFinished(FAILED);
    }

    public void authenticate(String transaction, AuthenticateListener listener, byte[] wrappedData) {
        listener.onFinished(FAILED, null);
    }

    public void prepareForUnbind(AuthenticateArgs args, PrepareForUnbindListener listener) {
        listener.onFinished(FAILED);
    }

    public void unbind(UnbindListener listener, byte[] wrappedData) {
        listener.onFinished(FAILED, null);
    }

    public void issueCertificate(CmpIssueCertListener listener, String scheme, String refNumber, String authCode,
            int caCode, String caAddress, byte[] magicCode) {
        listener.onFinished(FAILED, null);
    }

    public void revokeCertificate(CmpRevokeCertListener listener, X509Certificate cert, int reason, String caAddress,
            byte[] magicCode) {
        listener.onFinished(FAILED, null);
    }

    public void updateCertificate(CmpUpdateCertListener listener, String scheme, X509Certificate cert, String ca,
            byte[] magicCode) {
        listener.onFinished(FAILED, null);
    }

    public byte[] p7Sign(byte[] data, X509Certificate cert) throws PassCertificateException {
        throw new PassCertificateException("Samsung Pass is not available on this device");
    }

    public boolean deleteCertificate(X509Certificate cert, byte[] magicCode) {
        return false;
    }

    public boolean deleteCertificate(X509Certificate cert) {
        return false;
    }

    public List<SCertificate> getCertificate(String filter) {
        return new ArrayList<>();
    }
}
