/*
 * Holds a flat table of integer values in public static int fields, with no logic beyond an empty
 * private constructor: other code reads a field by its name to get its number. The fields are not
 * final, so they are not constant expressions, and a read goes to the field at run time instead of
 * being copied into the reading class. Any code that can see the class can overwrite a field, and
 * later reads then get the new number. All initialisers are plain literals run together when the
 * class is first initialised, so no field depends on another.
 */
package app.ids;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated, and the static fields are its whole surface. The 225 fields hold every value from
 * 2130968577 to 2130968801 exactly once, so names and that unbroken run match one to one. A new
 * field that does not extend the run, or two names given one value, would break that match.
 */
public final class ResIdGroupSm {
    /**
     * Declaration order follows neither name nor value. The first field, a, holds 2130968783,
     * while the lowest value sits in sc and the highest in dj. Moving lines around changes no
     * value, since each initialiser is a literal.
     */
    public static int a = 2130968783;
    public static int b = 2130968589;
    public static int c = 2130968610;
    /**
     * cf is declared among the single-letter names. Its value, 2130968705, falls between w
     * (2130968704) and si (2130968706), so its position in the list says nothing about its number.
     */
    public static int cf = 2130968705;
    public static int d = 2130968732;
    public static int e = 2130968626;
    public static int f = 2130968761;
    public static int g = 2130968695;
    public static int h = 2130968728;
    public static int i = 2130968652;
    public static int j = 2130968619;
    public static int k = 2130968790;
    public static int l = 2130968656;
    public static int m = 2130968683;
    public static int n = 2130968676;
    public static int o = 2130968662;
    public static int p = 2130968591;
    public static int q = 2130968716;
    public static int r = 2130968674;
    public static int s = 2130968764;
    public static int t = 2130968690;
    public static int u = 2130968792;
    public static int v = 2130968615;
    public static int w = 2130968704;
    public static int x = 2130968689;
    public static int y = 2130968647;
    /**
     * ai is declared among the single-letter names, like cf. Its value, 2130968599, lies between
     * dk (2130968598) and lb (2130968600).
     */
    public static int ai = 2130968599;
    public static int z = 2130968735;
    /**
     * Because these fields are not constant variables, none of them can serve as a case label in a
     * switch statement or as an annotation element value. Comparisons against them have to be
     * written as ordinary expressions that read the field.
     */
    public static int aa = 2130968779;
    public static int ab = 2130968639;
    public static int ac = 2130968616;
    public static int ad = 2130968605;
    public static int ae = 2130968588;
    public static int af = 2130968701;
    public static int ag = 2130968634;
    public static int am = 2130968636;
    public static int an = 2130968623;
    public static int ao = 2130968596;
    public static int ba = 2130968730;
    public static int bb = 2130968765;
    public static int bc = 2130968661;
    public static int bd = 2130968622;
    public static int be = 2130968791;
    public static int bo = 2130968731;
    public static int ca = 2130968785;
    public static int cb = 2130968718;
    public static int cc = 2130968751;
    public static int cd = 2130968592;
    public static int cg = 2130968667;
    public static int ci = 2130968644;
    public static int cl = 2130968710;
    public static int cn = 2130968800;
    public static int da = 2130968799;
    public static int db = 2130968646;
    public static int dc = 2130968621;
    /**
     * dj holds the highest value, 2130968801, which is offset 224 from the lowest. With 225 fields
     * that leaves no gap and no repeat in the run.
     */
    public static int dj = 2130968801;
    public static int dk = 2130968598;
    public static int ea = 2130968628;
    public static int eb = 2130968714;
    public static int ec = 2130968587;
    public static int eg = 2130968684;
    public static int eh = 2130968763;
    public static int en = 2130968686;
    public static int fa = 2130968715;
    public static int fb = 2130968755;
    public static int fc = 2130968694;
    public static int fg = 2130968585;
    public static int fj = 2130968679;
    public static int fk = 2130968624;
    public static int fn = 2130968681;
    public static int ga = 2130968795;
    public static int gb = 2130968586;
    public static int gc = 2130968651;
    public static int gd = 2130968693;
    public static int ge = 2130968594;
    public static int gf = 2130968749;
    public static int gj = 2130968757;
    public static int gk = 2130968788;
    public static int gl = 2130968726;
    public static int gm = 2130968629;
    public static int ha = 2130968762;
    public static int hb = 2130968712;
    public static int hc = 2130968607;
    public static int he = 2130968682;
    public static int hg = 2130968601;
    public static int hj = 2130968627;
    public static int hm = 2130968666;
    public static int hn = 2130968680;
    public static int ia = 2130968797;
    public static int ib = 2130968658;
    public static int ic = 2130968635;
    public static int id = 2130968721;
    public static int ie = 2130968655;
    public static int io = 2130968759;
    public static int ja = 2130968665;
    public static int jb = 2130968793;
    public static int jc = 2130968578;
    public static int ji = 2130968581;
    public static int jj = 2130968673;
    public static int jk = 2130968669;
    public static int jm = 2130968688;
    public static int jo = 2130968671;
    public static int ka = 2130968786;
    public static int kb = 2130968700;
    public static int kc = 2130968798;
    public static int kf = 2130968748;
    public static int kh = 2130968796;
    public static int kj = 2130968606;
    public static int ko = 2130968614;
    public static int la = 2130968609;
    public static int lb = 2130968600;
    public static int lc = 2130968766;
    public static int ld = 2130968699;
    public static int lg = 2130968595;
    public static int li = 2130968659;
    public static int lj = 2130968768;
    public static int lk = 2130968776;
    public static int ll = 2130968675;
    public static int ln = 2130968668;
    public static int ma = 2130968742;
    public static int mb = 2130968772;
    public static int mc = 2130968769;
    public static int me = 2130968719;
    public static int mg = 2130968778;
    public static int mi = 2130968709;
    public static int mj = 2130968604;
    public static int mk = 2130968643;
    public static int mm = 2130968711;
    public static int mn = 2130968657;
    public static int mo = 2130968745;
    public static int na = 2130968702;
    public static int nb = 2130968580;
    public static int nc = 2130968660;
    public static int nd = 2130968736;
    public static int nj = 2130968633;
    public static int nk = 2130968729;
    public static int nm = 2130968753;
    public static int oa = 2130968698;
    public static int ob = 2130968617;
    public static int oc = 2130968781;
    public static int oe = 2130968771;
    public static int og = 2130968773;
    public static int ok = 2130968737;
    public static int ol = 2130968631;
    public static int pa = 2130968687;
    public static int pb = 2130968677;
    public static int pc = 2130968620;
    public static int pf = 2130968613;
    public static int pg = 2130968708;
    public static int pj = 2130968727;
    public static int pl = 2130968664;
    public static int qa = 2130968733;
    public static int qb = 2130968703;
    public static int qc = 2130968724;
    public static int qd = 2130968787;
    public static int qe = 2130968608;
    public static int qh = 2130968734;
    public static int qj = 2130968593;
    public static int qk = 2130968597;
    public static int ql = 2130968650;
    public static int qn = 2130968707;
    public static int ra = 2130968641;
    public static int rb = 2130968750;
    public static int rc = 2130968774;
    public static int rh = 2130968720;
    public static int rk = 2130968611;
    public static int rl = 2130968640;
    public static int rm = 2130968638;
    public static int sa = 2130968756;
    public static int sb = 2130968743;
    /**
     * sc holds the lowest value, 2130968577, and the run climbs by one through jc (2130968578) and
     * xc (2130968579). Subtracting 2130968577 from any field's value gives its offset in the run,
     * for example 2130968783 in a gives offset 206.
     */
    public static int sc = 2130968577;
    public static int sf = 2130968713;
    public static int sg = 2130968630;
    public static int si = 2130968706;
    public static int ta = 2130968744;
    public static int tb = 2130968789;
    public static int tc = 2130968777;
    public static int tj = 2130968612;
    public static int tk = 2130968678;
    public static int tn = 2130968696;
    public static int ua = 2130968697;
    public static int ub = 2130968740;
    public static int uc = 2130968747;
    public static int ue = 2130968583;
    public static int uf = 2130968685;
    public static int ui = 2130968767;
    public static int uj = 2130968637;
    public static int um = 2130968717;
    public static int va = 2130968632;
    public static int vb = 2130968618;
    public static int vc = 2130968738;
    public static int vd = 2130968602;
    public static int vf = 2130968670;
    public static int vk = 2130968722;
    public static int vm = 2130968723;
    public static int wa = 2130968648;
    public static int wb = 2130968672;
    public static int wc = 2130968649;
    public static int wf = 2130968794;
    public static int wk = 2130968603;
    public static int xa = 2130968582;
    public static int xb = 2130968642;
    public static int xc = 2130968579;
    public static int xf = 2130968782;
    public static int xg = 2130968739;
    public static int xj = 2130968741;
    public static int xl = 2130968625;
    public static int xm = 2130968775;
    public static int xn = 2130968754;
    public static int ya = 2130968691;
    public static int yb = 2130968752;
    public static int yc = 2130968590;
    public static int yd = 2130968692;
    public static int yf = 2130968780;
    public static int yh = 2130968653;
    public static int yl = 2130968654;
    public static int ym = 2130968584;
    public static int za = 2130968725;
    public static int zb = 2130968784;
    public static int zc = 2130968663;
    public static int zg = 2130968760;
    public static int zh = 2130968770;
    public static int zl = 2130968758;
    public static int zm = 2130968645;
    public static int zn = 2130968746;

    /**
     * Private and empty, so no instance can be created from outside the class. Reading a static
     * field never runs it; the first such read only triggers class initialisation, which assigns
     * all the literals above.
     */
    private ResIdGroupSm() {}
}
