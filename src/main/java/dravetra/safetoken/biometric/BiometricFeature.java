package dravetra.safetoken.biometric;

/**
 * The biometric kinds that the device declares.
 */
public class BiometricFeature {
    public boolean hasFingerprint;
    public boolean hasIris;
    public boolean hasFace;
}
