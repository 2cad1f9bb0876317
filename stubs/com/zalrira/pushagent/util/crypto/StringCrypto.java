// Stand-in for the push agent's hidden-string decoder: the agent's built-in server addresses are hidden behind it
// (AgentActionDispatcher, changetype 1 and 2). It decodes nothing and returns its argument.
package com.zalrira.pushagent.util.crypto;

public final class StringCrypto {
    private StringCrypto() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
