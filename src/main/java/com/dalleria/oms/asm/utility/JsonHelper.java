package com.dalleria.oms.asm.utility;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;

/**
 * The Gson that the ASM's context objects share.
 */
public class JsonHelper {
    public static final Gson gson = new GsonBuilder().create();
}
