/*
 * Declares a final class with no fields or methods.
 */
package org.welnovel.ui.components;

public final class EmptyMarker {
}
