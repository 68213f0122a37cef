/*
 * Declares a final class with no fields or methods of its own.
 */
package org.welnovel.ui.main;

public final class MainHelper {
}
