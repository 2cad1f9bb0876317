package unnamed;

/**
 * The marker that opens KakaoSdkAdapter's private constructor to its own package.
 */
public final class KakaoAdapterAccess {
}
