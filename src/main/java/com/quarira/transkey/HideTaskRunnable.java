package com.quarira.transkey;

/** Masks the character just typed in TransKeyDialog's input line, once its time to show is up. */
class HideTaskRunnable implements Runnable {
    private final TransKeyDialog dialog;

    HideTaskRunnable(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.refreshInputView();
    }
}
