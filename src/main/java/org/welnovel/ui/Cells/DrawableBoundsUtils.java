/*
 * Sets a drawable's bounds using pixel left, top and right, with the bottom at dp(dp) plus offet
 * pixels; for example, dp 20 and offet 4 give dp(20)+4.
 */
package org.welnovel.ui.Cells;

import android.graphics.drawable.Drawable;

import org.welnovel.messenger.AndroidUtilities;

public final class DrawableBoundsUtils{
    
    public static void setBounds(float dp, int offet, Drawable drawable, int start, int top,int end){
        drawable.setBounds(start,top,end,AndroidUtilities.dp(dp)+offet);
        
    }
}
