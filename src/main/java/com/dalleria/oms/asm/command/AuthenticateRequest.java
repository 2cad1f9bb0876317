/*
 * An ASM request carrying AuthenticateIn arguments. It inherits the version, index and extensions
 * from ASMRequest and fixes the request type in its constructor. Its JSON and text forms cover the
 * inherited fields along with args.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

public class AuthenticateRequest extends ASMRequest {

    private AuthenticateIn args;

    /**
     * Parses straight into this subclass, so the inherited fields and args are filled in one pass.
     * Only syntax errors are rethrown.
     */
    public static AuthenticateRequest fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        AuthenticateRequest registerRequest;
        try {
            registerRequest = gson.fromJson(json, AuthenticateRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(BaseRequestContext.decodeString(""));
        }
        return registerRequest;
    }

    public AuthenticateRequest() {
        // The ASMRequest constructor runs first and sets version 1.0, and then this line sets the
        // request type.
        super.setRequestType("");
    }

    public AuthenticateIn getArgs() {
        return args;
    }

    public void setArgs(AuthenticateIn args) {
        this.args = args;
    }

    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();

        // The ASMRequest text comes first and args follows, so a null args appends as "null".
        buff.append(RsaCipher.unscrambleString(""))
                .append(super.toString())
                .append(BaseRequestContext.decodeString(""))
                .append(args)
                .append(RsaCipher.unscrambleString(""));

        return buff.toString();
    }

}
