package com.quarira.transkey;

/** Masks the character just typed in TransKeyView's input line, once its time to show is up. */
class HideTimerTask implements Runnable {
    private final TransKeyView view;

    HideTimerTask(TransKeyView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.ReplaceLastCharToAsterisk();
    }
}
