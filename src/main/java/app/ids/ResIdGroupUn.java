/*
 * Lists 38 names with distinct integer values in mutable public static int fields that other code
 * reads directly.
 */
package app.ids;

public final class ResIdGroupUn {
    public static int a = 2131689487;
    public static int b = 2131689511;
    public static int c = 2131689510;
    public static int d = 2131689483;
    public static int e = 2131689506;
    public static int f = 2131689496;
    public static int g = 2131689497;
    public static int h = 2131689508;
    public static int i = 2131689498;
    public static int j = 2131689481;
    public static int k = 2131689479;
    public static int l = 2131689493;
    public static int m = 2131689529;
    public static int n = 2131689477;
    public static int o = 2131689523;
    public static int p = 2131689525;
    public static int q = 2131689476;
    public static int r = 2131689482;
    public static int s = 2131689475;
    public static int t = 2131689513;
    public static int u = 2131689490;
    public static int v = 2131689489;
    public static int w = 2131689509;
    /**
     * x holds the lowest value, 2131689473. The values run unbroken up to i (2131689498).
     * 2131689499 through 2131689505 are then unused before e (2131689506).
     */
    public static int x = 2131689473;
    public static int y = 2131689478;
    public static int za = 2131689474;
    public static int z = 2131689488;
    public static int da = 2131689484;
    public static int ba = 2131689494;
    public static int fa = 2131689512;
    public static int ia = 2131689485;
    public static int ga = 2131689480;
    public static int xa = 2131689507;
    public static int ma = 2131689491;
    public static int oa = 2131689495;
    public static int va = 2131689486;
    public static int ya = 2131689524;
    public static int qa = 2131689492;

    /**
     * Private and empty, so the class is never instantiated and serves only as a holder for static
     * fields.
     */
    private ResIdGroupUn() {}
}
