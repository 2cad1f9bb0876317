/*
 * Collects negative int status codes, plus two names for zero, as constants in one interface, so
 * classes can refer to them by name or by implementing it. The values fall in bands by hundreds
 * (-1, -100s, -200s, -300s, -400s, -500s), and nothing here maps a code to a message or cause.
 */
package com.dalleria.oms.auth.utility.crypto;

public interface ErrorCodes
{
    /**
     * ErrorCodeZero and ErrorCodeZeroAlt hold the same value, so comparing a result against either
     * gives the same answer.
     */
    public static final int ErrorCodeZero = 0;
    public static final int ErrorCodeZeroAlt = 0;
    public static final int ErrorCodeNeg1 = -1;
    /**
     * Within a band the codes step by one, with gaps left open, such as -106 to -109 and -111 to
     * -198.
     */
    public static final int ErrorCodeNeg100 = -100;
    public static final int ErrorCodeNeg101 = -101;
    public static final int ErrorCodeNeg102 = -102;
    public static final int ErrorCodeNeg103 = -103;
    public static final int ErrorCodeNeg104 = -104;
    public static final int ErrorCodeNeg105 = -105;
    public static final int ErrorCodeNeg110 = -110;
    public static final int ErrorCodeNeg199 = -199;
    public static final int ErrorCodeNeg200 = -200;
    public static final int ErrorCodeNeg201 = -201;
    public static final int ErrorCodeNeg202 = -202;
    public static final int ErrorCodeNeg203 = -203;
    public static final int ErrorCodeNeg204 = -204;
    public static final int ErrorCodeNeg205 = -205;
    public static final int ErrorCodeNeg206 = -206;
    public static final int ErrorCodeNeg207 = -207;
    public static final int ErrorCodeNeg208 = -208;
    public static final int ErrorCodeNeg209 = -209;
    public static final int ErrorCodeNeg210 = -210;
    public static final int ErrorCodeNeg300 = -300;
    public static final int ErrorCodeNeg301 = -301;
    /**
     * The -400s and -500s bands start at one rather than zero, unlike the -100s, -200s and -300s.
     */
    public static final int ErrorCodeNeg401 = -401;
    public static final int ErrorCodeNeg402 = -402;
    public static final int ErrorCodeNeg403 = -403;
    public static final int ErrorCodeNeg404 = -404;
    public static final int ErrorCodeNeg405 = -405;
    public static final int ErrorCodeNeg501 = -501;
    public static final int ErrorCodeNeg502 = -502;
    public static final int ErrorCodeNeg503 = -503;
    public static final int ErrorCodeNeg504 = -504;
    public static final int ErrorCodeNeg505 = -505;
    public static final int ErrorCodeNeg506 = -506;
    public static final int ErrorCodeNeg507 = -507;
}
