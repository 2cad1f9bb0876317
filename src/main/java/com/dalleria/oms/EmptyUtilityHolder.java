/*
 * Final class whose only member, a private constructor, blocks instantiation and subclassing.
 */
package com.dalleria.oms;

public final class EmptyUtilityHolder {

    private EmptyUtilityHolder() {
    }
}
