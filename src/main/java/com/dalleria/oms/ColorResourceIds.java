/*
 * Maps fifty-seven names to int values that, as initialized, cover 2131689473 through 2131689529
 * with each value used exactly once (529 − 473 + 1 = 57), so a value identifies one field. The
 * fields are static but not final, so any class may reassign them at runtime, and after such a
 * write that one-to-one property no longer holds.
 */
package com.dalleria.oms;

public final class ColorResourceIds {
    /**
     * Value order does not follow name order: colorA is 2131689483, position 10 of the run
     * counting from 0, while colorRb holds the first value, 2131689473, and colorEa the last,
     * 2131689529.
     */
    public static int colorA = 2131689483;
    public static int colorAa = 2131689478;
    public static int colorB = 2131689510;
    public static int colorBa = 2131689482;
    public static int colorC = 2131689495;
    public static int colorCa = 2131689504;
    public static int colorCb = 2131689481;
    public static int colorD = 2131689517;
    public static int colorDa = 2131689475;
    public static int colorE = 2131689513;
    public static int colorEa = 2131689529;
    public static int colorF = 2131689521;
    public static int colorFa = 2131689506;
    public static int colorG = 2131689477;
    public static int colorGa = 2131689500;
    public static int colorH = 2131689505;
    public static int colorHa = 2131689501;
    public static int colorHb = 2131689480;
    public static int colorI = 2131689515;
    public static int colorIa = 2131689502;
    public static int colorJ = 2131689493;
    public static int colorJa = 2131689525;
    public static int colorK = 2131689474;
    public static int colorKa = 2131689522;
    public static int colorL = 2131689487;
    public static int colorLa = 2131689489;
    public static int colorM = 2131689516;
    public static int colorMa = 2131689523;
    public static int colorN = 2131689488;
    public static int colorNa = 2131689526;
    public static int colorO = 2131689476;
    public static int colorOa = 2131689519;
    public static int colorP = 2131689507;
    public static int colorPa = 2131689518;
    public static int colorQ = 2131689528;
    public static int colorQa = 2131689494;
    public static int colorR = 2131689497;
    public static int colorRa = 2131689491;
    public static int colorRb = 2131689473;
    public static int colorS = 2131689508;
    public static int colorSa = 2131689484;
    public static int colorT = 2131689511;
    public static int colorTa = 2131689520;
    public static int colorU = 2131689509;
    public static int colorUa = 2131689496;
    public static int colorUb = 2131689524;
    public static int colorV = 2131689498;
    public static int colorVa = 2131689486;
    public static int colorW = 2131689490;
    public static int colorWa = 2131689503;
    public static int colorX = 2131689499;
    public static int colorXa = 2131689514;
    public static int colorY = 2131689527;
    public static int colorYa = 2131689479;
    public static int colorZ = 2131689485;
    public static int colorZa = 2131689492;
    public static int colorZb = 2131689512;

    /**
     * The private constructor stops instances from being made, so every member is reached through
     * the class itself.
     */
    private ColorResourceIds() {}
}
