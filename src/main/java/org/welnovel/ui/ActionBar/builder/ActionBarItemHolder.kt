/*
 * Pairs an action bar menu item with a click listener kept beside it; both fields start as null.
 */
package org.welnovel.ui.ActionBar.builder

import android.view.View

import org.welnovel.ui.ActionBar.ActionBarMenuItem

class ActionBarItemHolder {
    var clickListener: View.OnClickListener? = null   // 被点击监听器
    var menuItem:  ActionBarMenuItem? = null          // 菜单item
}
