package com.dalleria.oms.asm.utility;

/**
 * The PIN rules that NewPinActivity checks: no run of consecutive digits (ascending or descending),
 * and no run of the same digit, as long as the given length. Each answers true when the PIN passes.
 */
public class ASMCheckUtility {

    public static boolean checkSeqA(byte[] pin, int length) {
        int up = 1;
        int down = 1;
        for (int i = 1; i < pin.length; i++) {
            up = pin[i] == pin[i - 1] + 1 ? up + 1 : 1;
            down = pin[i] == pin[i - 1] - 1 ? down + 1 : 1;
            if (up >= length || down >= length) {
                return false;
            }
        }
        return true;
    }

    public static boolean passwd_count_same(byte[] pin, int length) {
        int same = 1;
        for (int i = 1; i < pin.length; i++) {
            same = pin[i] == pin[i - 1] ? same + 1 : 1;
            if (same >= length) {
                return false;
            }
        }
        return true;
    }
}
