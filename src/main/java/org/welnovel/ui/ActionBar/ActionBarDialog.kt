package org.welnovel.ui.ActionBar

import android.content.Context

import androidx.appcompat.app.d_2

/**
 * Passes themeResId straight to the superclass constructor and adds no behaviour of its own.
 */
class ActionBarDialog(context: Context, themeResId: Int) : d_2(context, themeResId)
