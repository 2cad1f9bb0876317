package com.quarira.transkey;

/** Each change of the typed text: 0 a key was typed, 1 the last one deleted, 2 all cleared. */
public interface ITransKeyActionListenerEx {
    void input(int type);
}
