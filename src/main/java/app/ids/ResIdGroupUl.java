/*
 * Maps 97 names to integer values in mutable public static int fields, in the same plain form as
 * the other tables in this package. Other code reads the numbers directly, and reassigning a field
 * changes what later reads return. No two fields share a value. The values lie between 2131492865
 * and 2131493037 but, unlike the run in ResIdGroupSm, they leave gaps.
 */
package app.ids;

/**
 * Final, with a private constructor, so the class is never instantiated or extended. Its static
 * fields are set to their literals on first use.
 */
public final class ResIdGroupUl {
    public static int a = 2131492984;
    public static int b = 2131492916;
    public static int c = 2131492866;
    public static int d = 2131492883;
    public static int e = 2131492966;
    public static int f = 2131493034;
    public static int g = 2131492996;
    public static int h = 2131493010;
    public static int i = 2131492901;
    public static int j = 2131492870;
    public static int k = 2131493020;
    public static int l = 2131492875;
    public static int m = 2131492994;
    public static int n = 2131492995;
    public static int o = 2131493013;
    public static int p = 2131493001;
    public static int q = 2131492990;
    public static int r = 2131492973;
    public static int s = 2131493018;
    public static int t = 2131492899;
    public static int u = 2131492962;
    public static int v = 2131492912;
    public static int w = 2131493009;
    public static int x = 2131493012;
    public static int y = 2131492874;
    /**
     * za and zb are declared before z and hold 2131492871 and 2131492952. Declaration order does
     * not track name order or value order.
     */
    public static int za = 2131492871;
    public static int zb = 2131492952;
    public static int z = 2131492993;
    public static int aa = 2131492981;
    public static int ab = 2131492963;
    public static int ac = 2131492881;
    public static int bb = 2131493008;
    public static int ba = 2131493003;
    public static int bc = 2131492989;
    public static int cb = 2131492953;
    /**
     * ca holds 2131492879 and ac holds 2131492881. 2131492880 belongs to no field, one of the gaps
     * in this table's range.
     */
    public static int ca = 2131492879;
    public static int cc = 2131493036;
    public static int da = 2131492980;
    public static int db = 2131492997;
    public static int ea = 2131492886;
    public static int eb = 2131492884;
    public static int ga = 2131492925;
    public static int gb = 2131492961;
    public static int gc = 2131492906;
    public static int fa = 2131492948;
    public static int fb = 2131492882;
    public static int fc = 2131492887;
    public static int ha = 2131492992;
    public static int hb = 2131492949;
    public static int hc = 2131492965;
    public static int ia = 2131493000;
    public static int ib = 2131492914;
    public static int ic = 2131492893;
    /**
     * ja holds the highest value here, 2131493037. 2131493035 is unused, between cc (2131493036)
     * and f (2131493034).
     */
    public static int ja = 2131493037;
    public static int jb = 2131493017;
    public static int jc = 2131492867;
    public static int ka = 2131492913;
    public static int kb = 2131492983;
    public static int kc = 2131493016;
    public static int la = 2131492923;
    public static int lb = 2131492988;
    public static int ma = 2131492922;
    public static int mb = 2131492915;
    public static int mc = 2131493006;
    public static int na = 2131493033;
    public static int nb = 2131493004;
    public static int nc = 2131492991;
    public static int oa = 2131492982;
    public static int ob = 2131492898;
    public static int pa = 2131492872;
    public static int pb = 2131492869;
    public static int pc = 2131492903;
    public static int qa = 2131492999;
    public static int qb = 2131492987;
    /**
     * 2131493014 and 2131493015 are unused, between o (2131493013) and kc (2131493016).
     */
    public static int qc = 2131493007;
    public static int ra = 2131493019;
    public static int rb = 2131492921;
    public static int rc = 2131492909;
    public static int sa = 2131492986;
    public static int sb = 2131492877;
    public static int sc = 2131492876;
    public static int ta = 2131492998;
    public static int tb = 2131492930;
    public static int tc = 2131493002;
    public static int ua = 2131492868;
    public static int ub = 2131492905;
    public static int va = 2131492904;
    public static int vb = 2131492951;
    public static int vc = 2131492924;
    public static int wa = 2131492902;
    public static int wb = 2131492894;
    public static int wc = 2131493005;
    /**
     * xa holds the lowest value, 2131492865. The values rise by one without a break from there up
     * to ca (2131492879).
     */
    public static int xa = 2131492865;
    public static int xb = 2131492873;
    public static int ya = 2131493011;
    public static int yb = 2131492878;
    public static int yc = 2131492985;

    private ResIdGroupUl() {}
}
