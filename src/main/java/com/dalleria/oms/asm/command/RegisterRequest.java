package com.dalleria.oms.asm.command;

import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;

/**
 * The UAF ASM Register request: the ASMRequest fields and its RegisterIn args.
 */
public class RegisterRequest extends ASMRequest {

    private RegisterIn args;

    public static RegisterRequest parse(String json) throws Exception {
        try {
            return new GsonBuilder().create().fromJson(json, RegisterRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }

    public RegisterIn getArgs() {
        return args;
    }
}
