/*
 * Holds no style ids: the class is final and declares no members.
 */
package com.dalleria.resources;

public final class StyleIds {
}
