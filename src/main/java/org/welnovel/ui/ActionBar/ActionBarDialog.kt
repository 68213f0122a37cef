/*
 * Dialog for the action bar, an AppCompatDialog opened with a given theme resource.
 */
package org.welnovel.ui.ActionBar

import android.content.Context

import androidx.appcompat.app.AppCompatDialog

class ActionBarDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId)
