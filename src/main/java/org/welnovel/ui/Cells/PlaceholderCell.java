/*
 * Declares an empty class with no fields or methods of its own.
 */
package org.welnovel.ui.Cells;

public class PlaceholderCell {
}
