/*
 * Keeps eighty-three named int values whose initial settings cover 2131099649 through 2131099731
 * with no gaps and no repeats: 731 − 649 + 1 = 83, one value per field. Like the other tables, the
 * class holds only static, non-final state, which is set when the class is first initialized and
 * stays writable afterwards.
 */
package com.dalleria.oms;

/**
 * Class initialization runs the field assignments in declaration order the first time one of these
 * non-constant fields is read or written, so every field already holds its listed value by the
 * time any read returns.
 */
public final class LayoutResourceIds {
    /**
     * layoutA sits at position 20 (2131099669 − 2131099649); the same subtraction gives a 0-based
     * index into the run for any field.
     */
    public static int layoutA = 2131099669;
    public static int layoutAa = 2131099699;
    public static int layoutAb = 2131099662;
    public static int layoutAc = 2131099651;
    public static int layoutB = 2131099695;
    public static int layoutBa = 2131099670;
    public static int layoutBb = 2131099668;
    public static int layoutC = 2131099725;
    public static int layoutCa = 2131099654;
    public static int layoutCb = 2131099664;
    public static int layoutCc = 2131099690;
    public static int layoutD = 2131099730;
    public static int layoutDa = 2131099676;
    public static int layoutDb = 2131099688;
    public static int layoutE = 2131099724;
    public static int layoutEa = 2131099700;
    public static int layoutEb = 2131099683;
    public static int layoutF = 2131099674;
    public static int layoutFa = 2131099707;
    public static int layoutFb = 2131099728;
    public static int layoutFc = 2131099711;
    /**
     * layoutG holds 2131099649, the lowest value, and layoutSb holds the next one, 2131099650.
     */
    public static int layoutG = 2131099649;
    public static int layoutGa = 2131099708;
    public static int layoutGb = 2131099713;
    public static int layoutH = 2131099687;
    public static int layoutHa = 2131099672;
    public static int layoutHb = 2131099706;
    public static int layoutI = 2131099718;
    public static int layoutIa = 2131099696;
    public static int layoutIb = 2131099729;
    public static int layoutIc = 2131099658;
    public static int layoutJ = 2131099675;
    public static int layoutJa = 2131099697;
    public static int layoutJb = 2131099710;
    public static int layoutJc = 2131099665;
    public static int layoutK = 2131099712;
    public static int layoutKa = 2131099692;
    public static int layoutKb = 2131099693;
    public static int layoutL = 2131099677;
    public static int layoutLa = 2131099727;
    public static int layoutLb = 2131099705;
    public static int layoutM = 2131099678;
    public static int layoutMa = 2131099698;
    public static int layoutMb = 2131099652;
    public static int layoutN = 2131099653;
    public static int layoutNa = 2131099689;
    public static int layoutNb = 2131099656;
    public static int layoutO = 2131099655;
    public static int layoutOa = 2131099721;
    public static int layoutOb = 2131099715;
    public static int layoutP = 2131099663;
    public static int layoutPa = 2131099685;
    public static int layoutPb = 2131099679;
    public static int layoutQ = 2131099701;
    public static int layoutQa = 2131099704;
    public static int layoutQb = 2131099666;
    public static int layoutR = 2131099681;
    public static int layoutRa = 2131099684;
    public static int layoutRb = 2131099661;
    public static int layoutS = 2131099714;
    public static int layoutSa = 2131099722;
    public static int layoutSb = 2131099650;
    public static int layoutT = 2131099717;
    public static int layoutTa = 2131099691;
    public static int layoutTb = 2131099716;
    public static int layoutU = 2131099723;
    public static int layoutUa = 2131099682;
    public static int layoutUb = 2131099659;
    public static int layoutV = 2131099720;
    public static int layoutVa = 2131099702;
    public static int layoutVb = 2131099686;
    public static int layoutW = 2131099726;
    public static int layoutWa = 2131099657;
    public static int layoutWb = 2131099673;
    public static int layoutX = 2131099694;
    public static int layoutXa = 2131099660;
    /**
     * layoutXb holds the highest value, 2131099731, one above layoutD's 2131099730.
     */
    public static int layoutXb = 2131099731;
    public static int layoutY = 2131099703;
    public static int layoutYa = 2131099667;
    public static int layoutYb = 2131099719;
    public static int layoutZ = 2131099671;
    public static int layoutZa = 2131099680;
    public static int layoutZb = 2131099709;

    /**
     * The private constructor means the class cannot be instantiated from outside, and nothing
     * inside creates an instance.
     */
    private LayoutResourceIds() {}
}
