package com.quarira.transkey;

/** What a keypad view tells its owner: a key was typed, or a key is pressed (null: released) for its popup. */
public interface IKeypadActionListener {
    void onKey(KeyButton button);

    void onDrawPopup(KeyButton button);
}
