/*
 * Static checks of what biometric support a device offers. On Android R and later, the hardware
 * and enrolment checks ask BiometricManager about strong biometrics, and older versions fall back
 * to FingerprintManagerCompat. getAvailableBiometrics reads declared system features instead of
 * asking an authenticator.
 */
package dravetra.safetoken.biometric;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class BiometricUtils {

    /**
     * Only the no-hardware result yields false on R and later. Any other result, such as none
     * enrolled or hardware temporarily unavailable, counts as supported.
     */
    public static boolean isHardwareSupported(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            int authenticationResult = manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            return authenticationResult != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        } else {
            return FingerprintManagerCompat.from(context).isHardwareDetected();
        }
    }

    /**
     * Only the none-enrolled result yields false on R and later; every other result, including no
     * hardware, returns true.
     */
    public static boolean isBiometricEnrolled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            int authenticationResult = manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            return authenticationResult != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        } else {
            return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        }
    }

    /**
     * Flags below their API level are left as BiometricFeature sets them: the fingerprint flag is
     * read only from M, and iris and face only from Q.
     */
    public static BiometricFeature getAvailableBiometrics(Context context) {
        BiometricFeature feature = new BiometricFeature();
        PackageManager pm = context.getPackageManager();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            feature.hasFingerprint = pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            feature.hasIris = pm.hasSystemFeature(PackageManager.FEATURE_IRIS);
            feature.hasFace = pm.hasSystemFeature(PackageManager.FEATURE_FACE);
        }
        return feature;
    }
}
