package org.welnovel.ui.nearby.view

import android.graphics.drawable.shapes.OvalShape

/** The mask of the gender buttons' ripple: the round button itself, so the ripple stays inside the circle. */
class RippleMaskShape : OvalShape()
