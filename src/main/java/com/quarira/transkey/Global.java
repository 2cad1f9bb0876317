package com.quarira.transkey;

/** Settings that the keypad's classes and their callers share: debug turns the keypad's logging on. */
public class Global {
    public static boolean debug = false;
}
