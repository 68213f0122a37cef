/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package org.welnovel.ui.components;

public final class EmptyPlaceholder {
}
