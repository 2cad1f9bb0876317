package com.quarira.transkey;

/** The caller's own alerts, in place of the keypad's: the text is at its maximum, or under its minimum length. */
public interface ITransKeyCallbackListener {
    void maxTextSizeCallback();

    void minTextSizeCallback();
}
