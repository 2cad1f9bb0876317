package com.priretec.fido.sw.asm.api;

import android.app.Activity;

/**
 * Base of the ASM's user verification screens (NewPinActivity, SPassManagerActivitry): an Activity
 * that answers ASMProcessorActivity through the ResultReceiver given in its intent.
 */
public class ASMSuperProcessorActivity extends Activity {
}
