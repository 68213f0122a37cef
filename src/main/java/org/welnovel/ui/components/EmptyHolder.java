/*
 * Declares a final class with no members, holding no state and no behaviour.
 */
package org.welnovel.ui.components;

public final class EmptyHolder {
}
