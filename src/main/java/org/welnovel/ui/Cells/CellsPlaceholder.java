/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package org.welnovel.ui.Cells;

public final class CellsPlaceholder {
}
