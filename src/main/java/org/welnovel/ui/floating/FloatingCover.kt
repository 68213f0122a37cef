package org.welnovel.ui.floating

import java.io.Serializable

/** The cover a floating item shows for the page it keeps; saved with the item. */
class FloatingCover : Serializable
