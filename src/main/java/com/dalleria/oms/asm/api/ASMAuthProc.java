package com.dalleria.oms.asm.api;

import android.os.Handler;

/**
 * Base of the authentication stage machine (ASMAuthenticateHandler): a Handler on the main thread,
 * whose messages carry the stage to run in what and the dialogs' results in their data.
 */
public class ASMAuthProc extends Handler {
}
