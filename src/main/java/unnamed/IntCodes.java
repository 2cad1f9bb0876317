/*
 * Holds fourteen int constants, Code0 through Code13, each equal to the number in its name. As
 * compile-time constants they are inlined where used, so changing one means recompiling those
 * users.
 */
package unnamed;

public class IntCodes {

    public static final int Code0 = 0;
    public static final int Code1 = 1;
    public static final int Code2 = 2;
    public static final int Code3 = 3;
    public static final int Code4 = 4;
    public static final int Code5 = 5;
    public static final int Code6 = 6;
    public static final int Code7 = 7;
    public static final int Code8 = 8;
    public static final int Code9 = 9;
    public static final int Code10 = 10;
    public static final int Code11 = 11;
    public static final int Code12 = 12;
    public static final int Code13 = 13;
}
