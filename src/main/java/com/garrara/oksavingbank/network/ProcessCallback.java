/*
 * Reports whether an operation succeeded, with its result or error text.
 */
package com.garrara.oksavingbank.network;

public interface ProcessCallback {
    void onProcess(boolean isSutccess, String result);
}
