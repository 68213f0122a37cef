/*
 * Draws a square file badge: a tinted background with either a type icon or the file's extension
 * as centered text. bindFile picks the tint and the content from the extension, center places the
 * badge inside given bounds, and draw paints from those fields, so bindFile and center should run
 * before draw. Width, height and icon size are read at draw time, but the text layout's width is
 * fixed when bindFile runs.
 */
package org.welnovel.ui.components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.ui.ActionBar.Theme
import java.io.File

/**
 * Draws a tinted file-type badge: an icon for known extensions, otherwise the extension text.
 */
class FileTypeIcon {
    private var icon: Drawable?=null
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    private var textLayout: StaticLayout?  = null
    private var selected: Boolean = false
    private var fileName: String=""
    /**
     * The drawable exposed by Theme is held as is, so the bounds and color filters set here apply
     * to that object.
     */
    private val background = Theme.fileBackgroundDrawable
    private fun dp(value:Float ):Int{
        return AndroidUtilities.dp(value)
    }
    private var width =  dp(40F)
    private var height = dp(40F)
    private  var iconSize = dp(20F)
    private val textPaint=TextPaint()
    fun draw(canvas: Canvas){
        // Bounds are recomputed on every draw, so a later center or setWidth call takes effect
        // without rebinding.
        background.setBounds(offsetX, offsetY,width+offsetX,height+ offsetY)
        background.draw(canvas)
        if(textLayout!=null){
            canvas.save()
            // Centers the text block. For example, width 100 and a 70-pixel layout give (100 - 70)
            // / 2 = 15, plus offsetX.
            canvas.translate(((width - textLayout!!.width) / 2f + offsetX),
                    ((height - textLayout!!.height) / 2f+offsetY))
            textLayout?.draw(canvas)
            canvas.restore()
        }
        if(icon!=null){
            val rect = Rect()
            // For example, width 100 and iconSize 50 put the left edge at offsetX + 25. The right
            // edge is derived from that, so the icon keeps its exact size.
            rect.left = (offsetX+(width - iconSize) / 2f).toInt()
            rect.top = (offsetY+(height - iconSize) / 2f).toInt()
            rect.right = rect.left + iconSize
            rect.bottom = rect.top + iconSize
            icon?.setBounds(rect)
            icon?.draw(canvas)
        }


    }

    fun getIconSize(): Int {
        return iconSize
    }

    fun getTextPaint(): TextPaint {
       return this.textPaint
    }

    fun getHeight(): Int {
        return height
    }

    fun getWidth(): Int {
        return width
    }

    /**
     * Read only in draw; it does not change anything set up by bindFile.
     */
    fun setIconSize(size:Int){
        this.iconSize=size
    }

    @JvmOverloads
    fun  bindFile( fileName:String, textSize:Float =  dp( 11F).toFloat()) {
        this.fileName = fileName
        // Clears the previous binding so an old icon or text label is not drawn alongside the new
        // one.
        this.icon=null
        this.textLayout=null
        textPaint.color = Color.parseColor("#1FAAF4")
        if(Theme.isDarkTheme()){
            // In dark theme, a selected badge uses a lighter text color.
            textPaint.color= Color.parseColor(if(this.selected) "#D2EBFD" else "#1FAAF4")
        }
        textPaint.isAntiAlias=true
        textPaint.textSize = textSize
        // Sets the fallback tint first, so unknown extensions and the catch path keep it.
        background.setColorFilter(Color.parseColor("#1FAAF4"), PorterDuff.Mode.MULTIPLY)
        try{
            // Takes the text after the last dot of the name and lowercases it, so "Report.DOCX"
            // matches the docx case.
            when(File(fileName).extension.lowercase()){
                "doc", "wps", "wpt", "docm", "docx", "dotm", "dotx"->{
                    icon=Theme.fileWordDrawable
                    icon?.setColorFilter(Color.parseColor("#377DED"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#377DED"), PorterDuff.Mode.MULTIPLY)
                }
                "et", "ett", "xls", "xlam", "xlsb", "xlsm", "xlsx", "xltm", "xltx"->{
                    icon=Theme.fileSheetDrawable
                    icon?.setColorFilter(Color.parseColor("#32BE6A"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#32BE6A"), PorterDuff.Mode.MULTIPLY)
                }
                "dps", "dpt", "potm", "potx", "ppam", "ppsm", "ppsx", "pptm", "pptx", "ppt"->{
                    icon=Theme.fileSlidesDrawable
                    icon?.setColorFilter(Color.parseColor("#E67A3A"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#E67A3A"), PorterDuff.Mode.MULTIPLY)
                }
                "pdf"->{
                    icon=Theme.filePdfDrawable
                    icon?.setColorFilter(Color.parseColor("#EB4032"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#EB4032"), PorterDuff.Mode.MULTIPLY)
                }
                "apk"->{
                    icon=Theme.fileApkDrawable
                    icon?.setColorFilter(Color.parseColor("#A4C639"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#A4C639"), PorterDuff.Mode.MULTIPLY)
                }
                "ipa"->{
                    icon=Theme.fileIpaDrawable
                    icon?.setColorFilter(Color.parseColor("#1FAAF4"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#1FAAF4"), PorterDuff.Mode.MULTIPLY)
                }
                "txt"->{
                    icon=Theme.fileTxtDrawable
                    icon?.setColorFilter(Color.parseColor("#CD9C6C"), PorterDuff.Mode.MULTIPLY)
                    background.setColorFilter(Color.parseColor("#CD9C6C"), PorterDuff.Mode.MULTIPLY)
                }

                else->{
                  // unknown type: show the extension itself, or "?" when there is none
                  var text = if( File(fileName).extension.length==0){"?"} else { File(fileName).extension }
                    // The layout is limited to 70% of the current width (70 pixels for width 100)
                    // and to one line. A long extension is shortened in the middle with an
                    // ellipsis.
                    textLayout = StaticLayoutFactory.createStaticLayout(text, textPaint,(width *.7F).toInt(),Layout.Alignment.ALIGN_CENTER,1f,0f,false,TextUtils.TruncateAt.MIDDLE,
                            (width *.7F).toInt(),1 )

                }
            }
        }catch (e:Exception){
            // Logs the failure and restores the fallback tint. Any icon assigned before the
            // exception is kept.
            FileLog.e(e)
            background.setColorFilter(Color.parseColor("#1FAAF4"), PorterDuff.Mode.MULTIPLY)
        }
        // In dark theme this replaces every per-type tint with a single color, so all known types
        // look alike there.
        if(Theme.isDarkTheme()){
            icon?.setColorFilter(Color.parseColor(if(this.selected) "#D2EBFD" else "#1FAAF4"), PorterDuff.Mode.MULTIPLY)
            background?.setColorFilter(Color.parseColor(if(this.selected) "#D2EBFD" else "#1FAAF4"), PorterDuff.Mode.MULTIPLY)
        }
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    /**
     * Only read inside bindFile, so it must be set before binding to affect colors.
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    // centers the badge inside the given bounds
    fun center(left:Int,top:Int,right:Int,bottom:Int){
        // Example: bounds 0 to 200 with width 100 give offsetX 50. Bounds smaller than the badge
        // give an offset before left.
        this.offsetX = ((right-left - this.width) /2f).toInt() + left
        this.offsetY = ((bottom-top - this.height) /2f).toInt() + top
    }

    fun setWidth(width: Int) {
        this.width = width
    }
}
