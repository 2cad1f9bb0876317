/*
 * Holds ninety-one named int values whose initial settings run without gaps from 2132082689 to
 * 2132082779, each value used by exactly one field (779 − 689 + 1 = 91). The fields are plain
 * static ints, so any class can reassign them; a reassignment is seen by later reads in the same
 * thread, but without volatile or locking another thread is not guaranteed to observe it.
 */
package com.dalleria.oms;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated; it is used only through static field access.
 */
public final class StringResourceIds {
    /**
     * stringA holds 2132082774, position 85 of the run (774 − 689), near the top even though its
     * name sorts first.
     */
    public static int stringA = 2132082774;
    public static int stringAa = 2132082727;
    public static int stringAb = 2132082755;
    public static int stringAc = 2132082743;
    public static int stringB = 2132082748;
    public static int stringBa = 2132082718;
    public static int stringBb = 2132082734;
    public static int stringC = 2132082700;
    public static int stringCa = 2132082725;
    public static int stringCb = 2132082721;
    public static int stringCc = 2132082741;
    public static int stringD = 2132082758;
    public static int stringDa = 2132082719;
    public static int stringDb = 2132082698;
    public static int stringE = 2132082712;
    public static int stringEa = 2132082716;
    public static int stringEb = 2132082751;
    public static int stringF = 2132082692;
    public static int stringFa = 2132082714;
    public static int stringFb = 2132082750;
    public static int stringFc = 2132082711;
    public static int stringG = 2132082761;
    public static int stringGa = 2132082703;
    public static int stringGb = 2132082735;
    public static int stringGc = 2132082753;
    public static int stringH = 2132082708;
    public static int stringHa = 2132082696;
    public static int stringHb = 2132082709;
    public static int stringHc = 2132082777;
    public static int stringI = 2132082710;
    public static int stringIa = 2132082722;
    public static int stringIb = 2132082776;
    /**
     * stringIc holds the highest value, 2132082779; stringN, declared later, sits just below it at
     * 2132082778.
     */
    public static int stringIc = 2132082779;
    public static int stringJ = 2132082773;
    public static int stringJa = 2132082702;
    public static int stringJb = 2132082752;
    public static int stringJc = 2132082762;
    public static int stringK = 2132082733;
    public static int stringKa = 2132082690;
    public static int stringKb = 2132082746;
    public static int stringL = 2132082707;
    public static int stringLa = 2132082717;
    public static int stringLb = 2132082765;
    public static int stringM = 2132082691;
    public static int stringMa = 2132082732;
    public static int stringMb = 2132082695;
    public static int stringMc = 2132082726;
    public static int stringN = 2132082778;
    public static int stringNa = 2132082701;
    public static int stringNb = 2132082767;
    public static int stringO = 2132082720;
    public static int stringOa = 2132082738;
    public static int stringOb = 2132082749;
    public static int stringP = 2132082770;
    public static int stringPa = 2132082763;
    public static int stringPb = 2132082706;
    public static int stringPc = 2132082742;
    public static int stringQ = 2132082772;
    public static int stringQa = 2132082736;
    public static int stringQb = 2132082724;
    public static int stringQc = 2132082731;
    public static int stringR = 2132082747;
    public static int stringRa = 2132082759;
    public static int stringRb = 2132082745;
    public static int stringS = 2132082723;
    public static int stringSa = 2132082715;
    public static int stringSb = 2132082730;
    public static int stringSc = 2132082769;
    public static int stringT = 2132082740;
    public static int stringTa = 2132082756;
    public static int stringTb = 2132082713;
    public static int stringTc = 2132082744;
    public static int stringU = 2132082739;
    public static int stringUa = 2132082693;
    public static int stringUb = 2132082760;
    public static int stringV = 2132082768;
    public static int stringVa = 2132082704;
    public static int stringVb = 2132082694;
    public static int stringVc = 2132082771;
    public static int stringW = 2132082754;
    public static int stringWa = 2132082766;
    public static int stringWb = 2132082699;
    public static int stringX = 2132082705;
    /**
     * stringXa holds the lowest value, 2132082689, and stringKa, declared much earlier, holds the
     * next one, 2132082690.
     */
    public static int stringXa = 2132082689;
    public static int stringXb = 2132082764;
    public static int stringY = 2132082737;
    public static int stringYa = 2132082728;
    public static int stringYb = 2132082775;
    public static int stringZ = 2132082729;
    public static int stringZa = 2132082697;
    /**
     * stringZb, the last field declared, holds 2132082757, position 68; declaration order follows
     * the names alphabetically, not the values.
     */
    public static int stringZb = 2132082757;

    private StringResourceIds() {}
}
