/*
 * Declares a final class with no members, so it carries no state and cannot be subclassed.
 */
package com.cyredor.ghostsandspiritspro;

public final class EmptyHolder {
}
