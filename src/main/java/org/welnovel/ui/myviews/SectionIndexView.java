/*
 * Vertical fast-scroll index drawn at the right edge of a list, with icon rows (search, recommend,
 * star, online) stacked above text rows of section letters or supplied titles. setData and the
 * constructor fill the row lists through buildSections and initPaintsAndIcons. onMeasure derives
 * row height from the laid-out text and shrinks the font when the column would be taller than the
 * space given. onDraw paints the selected circle, the icons, the highlighted text and, while
 * dragging or fading, a preview bubble to the left. Touches in the right column map Y to a row
 * through selectByY and report to the SectionListener.
 */
package org.welnovel.ui.myviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FeedbackController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

@SuppressLint("ViewConstructor")
public class SectionIndexView extends View {

    /**
     * Default rows used whenever the source list is empty: 26 letters plus "#".
     */
    private static final String[] INDEX_LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Text rows only; their count divides the text layout height to give itemHeight.
     */
    private ArrayList<String> sectionTitles = new ArrayList<>();
    private StaticLayout textLayout;
    private TextPaint textPaint;
    private TextPaint bubbleTextPaint;
    private Paint pressedPaint;
    private Paint bubblePaint;
    private SectionListener listener;
    private float itemHeight;
    private float itemOffsetY;
    private float topPadding;
    private float circleRadius;
    private Point arrowPoint;
    private float arrowTipX;
    private float itemLeft;
    private float itemRight;
    /**
     * Text rows joined by newlines, one per line; the highlight in onDraw puts text row k at
     * character offset 2k, so it matches only one-character titles.
     */
    private SpannableStringBuilder sectionText = new SpannableStringBuilder();
    private float contentHeight;
    private ArrayList<String> sourceList = new ArrayList<>();
    
    /**
     * Every row top to bottom, icon rows first, then text rows; selectedIndex and the listener
     * callbacks index into this list.
     */
    private ArrayList<String> labels = new ArrayList<String>();
    /**
     * Drawables for the top rows, matching the first icons.size() entries of labels.
     */
    private ArrayList<Drawable> icons = new ArrayList<Drawable>();
    
    private boolean hasRecommend;
    private boolean hasStar;
    private boolean hasOnline;
    private boolean hasSearch;
    
    private int textSize = AndroidUtilities.sp(12);
    private int letterSize = AndroidUtilities.sp(12);
    /**
     * Right column width: letter size plus 7dp; viewWidth adds 60dp to its left for the bubble.
     */
    private int columnWidth = letterSize + AndroidUtilities.dp(7);
    private final int defaultSize = AndroidUtilities.sp(11);
    private int viewWidth = columnWidth + AndroidUtilities.dp(60);
    /**
     * Half-extent of the icon inside the bubble; its bounds span twice this value.
     */
    private int iconSize = (int) (AndroidUtilities.sp(13) * 0.75f);

    /**
     * -1 means no row selected, and no pressed circle is drawn.
     */
    private int selectedIndex = -1;
    private float bubbleRadius = AndroidUtilities.dp(20);
    private boolean isDragging = false;
    /**
     * Bubble alpha after release, lowered by 40 each frame until it reaches 0.
     */
    private int fadeAlpha = 0;

    

    /**
     * Flags are stored before initPaintsAndIcons because they decide which icon rows are added;
     * sourceList is still empty here, so the text rows are the default letters.
     */
    public SectionIndexView(Context context, boolean hasSearch, boolean hasStar,boolean hasOnline) {
        super(context);

        this.hasSearch = hasSearch;
        this.hasStar= hasStar;
        this.hasOnline = hasOnline;
        initPaintsAndIcons();
    }

    /**
     * Angle is in degrees with Y pointing down as on screen, and results are truncated to int;
     * centre (20,0), length 20 and 45° give (34,14).
     */
    private Point polarPoint(float cx, float cy, float len, float angle) {
        Point pd = new Point();
        pd.x = (int) (cx + len * Math.cos(angle * Math.PI / 180));
        pd.y = (int) (cy + len * Math.sin(angle * Math.PI / 180));
        return pd;
    }

    /**
     * Row = floor((y - topPadding) / itemHeight), e.g. topPadding 20, itemHeight 15, y 50 gives
     * row 2; touches inside the top or bottom padding are ignored.
     */
    private void selectByY(float y) {
        if (y <= topPadding || y >= contentHeight - topPadding) {
            return;
        }

        int index;
        index = (int) ((y - topPadding) / itemHeight);
        
        if (selectedIndex != index) {
            // Clamped to [0, labels.size() - 1] because the band below the last row, but above the
            // bottom padding, can yield an index past the end; the listener hears only actual
            // changes.
            final int fixedIndex = index < 0 ? 0 : (index >= labels.size() ? (labels.size() - 1) : index);
            selectedIndex = fixedIndex;
            notifySectionChanged(fixedIndex >= 0 && fixedIndex <= labels.size() - 1 ? labels.get(fixedIndex) : null);
        }
        invalidate();
    
    }

    /**
     * New empty lists are needed because buildSections and initPaintsAndIcons only append or
     * insert.
     */
    private void resetLists(){
    	sectionTitles = new ArrayList<String>();
        sectionText = new SpannableStringBuilder();
        labels = new ArrayList<String>();
        icons =new ArrayList<Drawable>();
    }
    
    /**
     * Box for row index, inset by itemOffsetY vertically and centred horizontally in the right
     * column; it has no icon offset, so it is only used for the icon rows at the top.
     */
    private Rect getItemBounds(int index) {

        return new Rect((int) itemLeft, (int) (itemHeight * index + itemOffsetY + topPadding),
                (int) itemRight, (int) (itemHeight * (index + 1) - itemOffsetY + topPadding));
    }

    /**
     * Three localized titles only set flags that later become icon rows, the online one also
     * adding a text row when the locale shows it as text; every other title becomes a text row.
     */
    private void buildSections() {
        sectionText = new SpannableStringBuilder();
        if (sourceList.isEmpty()) {
            for (int i = 0; i < INDEX_LETTERS.length; i++) {
                sectionTitles.add(INDEX_LETTERS[i]);
                labels.add(INDEX_LETTERS[i]);
                sectionText.append(INDEX_LETTERS[i]);
                // No newline after the last letter, so the layout has exactly one line per title.
                if(i < INDEX_LETTERS.length - 1)sectionText.append("\n");
            }
        }else{
            for (int i = 0; i < sourceList.size();i++) {
                String currentTitle = sourceList.get(i);
                if(LocaleController.getString("OnlineFriend", R.string.OnlineFriend).equals(currentTitle)){
        			hasOnline =true;
        			if(LocaleController.getInstance().showsOnlineAsText()){
        				 String title = LocaleController.getString("xian", R.string.xian);
                         sectionTitles.add(title);
                         sectionText.append(title);
                         sectionText.append("\n");
                         labels.add(0,title);
        			}
                }else if(LocaleController.getString("StarFriend", R.string.StarFriend).equals(currentTitle)){
        			hasStar = true;
        		}else if(LocaleController.getString("Recommend", R.string.Recommend).equals(currentTitle)){
        			hasRecommend = true;
        		}else{
	        		sectionTitles.add(currentTitle);
	                labels.add(currentTitle);
	                sectionText.append(currentTitle);
	                if(i != sourceList.size() - 1)sectionText.append("\n");
        		}
            }
        }
    }

    /**
     * Paints take theme colours, then rows are built; buildSections must run first because it sets
     * hasRecommend and hasOnline. Icons are inserted at index 0 in reverse, so the final top-down
     * order is search, recommend, star, online.
     */
    private void initPaintsAndIcons() {
    	textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Theme.getColor("key_index_view_text_color"));

        bubbleTextPaint = new TextPaint();
        bubbleTextPaint.setAntiAlias(true);
        bubbleTextPaint.setColor(Color.WHITE);

        pressedPaint = new Paint();
        pressedPaint.setAntiAlias(true);
        pressedPaint.setStyle(Paint.Style.FILL);
        pressedPaint.setColor(Theme.getColor("key_index_view_pressed_bg_color"));

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(Theme.getColor("key_index_view_drop_bg_color"));
        
        buildSections();
        
        if(hasOnline && !LocaleController.getInstance().showsOnlineAsText()){
        	labels.add(0, LocaleController.getString("xian", R.string.xian));
        	// The dark theme uses the tintable online drawable, tinted to the index text colour.
        	if("dark.attheme".equals(Theme.getActiveTheme().fileName)){
        		DrawableCompat.setTint(Theme.indexOnlineTintDrawable, Theme.getColor("key_index_view_text_color"));
        		icons.add(0, Theme.indexOnlineTintDrawable);
        	}else{
        		icons.add(0, Theme.indexOnlineDrawable);
        	}
        }
        if(hasStar){
        	labels.add(0, "☆");
        	icons.add(0, Theme.indexStarDrawable);
        }
        if(hasRecommend){
        	labels.add(0, LocaleController.getString("Recommend", R.string.Recommend));
        	icons.add(0, Theme.indexRecommendDrawable);
        }
        if(hasSearch){
        	labels.add(0, "search");
        	icons.add(0, Theme.indexSearchDrawable);
        }
    }

    private void notifyTouchReleased() {
        if (listener != null) {
            listener.onTouchReleased();
        }
    }

    private void notifySectionChanged(String str) {
    	FeedbackController.instance.onSelectionChanged();
        if (listener != null) {
            listener.onSectionChanged(str);
        }
    }

    private void redraw() {
        invalidate();
    }

    public void setListener(SectionListener listener) {

        this.listener = listener;
    }

    public void setHasStar(boolean hasStar){
        this.hasStar = hasStar;
        requestLayout();
        invalidate();
    }
    
    /**
     * A null list becomes empty, giving the default letters; hasStar comes from whether the list
     * holds the star title, while hasSearch keeps its constructor value.
     */
    public void setData(ArrayList<String> datas){
    	resetLists();
    	hasRecommend = false;
    	hasOnline = false;
    	sourceList = datas != null ? datas : new ArrayList<String>();
    	if(datas != null)setHasStar(datas.contains(LocaleController.getString("StarFriend", R.string.StarFriend)));
    	
        initPaintsAndIcons();
        requestLayout();
        invalidate();
    }
    /**
     * Programmatic selection that does not notify the listener; null clears the selection and
     * stops any fade, and an unmatched name leaves the selection unchanged.
     */
    public void selectSection(String section){
        if(section == null){
            selectedIndex = -1;
            fadeAlpha = 0;
            invalidate();
            invalidate();
        }else{
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).equals(section)) {
                    selectedIndex = i;
                    invalidate();
                    invalidate();
                    break;
                }
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first measure, itemHeight is zero and arrowPoint is null, so nothing is
        // drawn.
        if (getMeasuredHeight() <= 0) {
            return;
        }
        // Pressed circle sits in the middle of the right column, at the centre of the selected
        // row.
        float pressedCx = getMeasuredWidth() - columnWidth / 2f;
        float pressedCy = selectedIndex * itemHeight + itemHeight / 2 + topPadding + 0.5f;
        if (selectedIndex >= 0) {
            canvas.drawCircle(pressedCx, pressedCy, circleRadius, pressedPaint);
        }
        //绘制icon
        for (int i=0 ;i < icons.size();i++) {
        	Drawable icon = icons.get(i);
            // Both online variants are drawn with the shared tintable drawable, white when
            // selected, else the text colour; other icons are multiply-filtered the same way.
            if(icon == Theme.indexOnlineDrawable ||icon == Theme.indexOnlineTintDrawable){
            	if(selectedIndex == i){
            		icon = Theme.indexOnlineTintDrawable;
            		DrawableCompat.setTint(icon, Color.WHITE);
            	}else{
            		icon = Theme.indexOnlineTintDrawable;
            		DrawableCompat.setTint(icon, Theme.getColor("key_index_view_text_color"));
            	}
            }else if(selectedIndex == i){
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }else{
                icon.setColorFilter(Theme.getColor("key_index_view_text_color"), PorterDuff.Mode.MULTIPLY);
            }
            icon.setBounds(getItemBounds(i));
            icon.draw(canvas);
        }
        //绘制text
        canvas.save();
        // Text row = selectedIndex - icons.size(); with 2 icons and selectedIndex 4, characters
        // 4..5 of "A\nB\nC" are coloured, highlighting "C".
        if(this.selectedIndex >= icons.size()){
        	SpannableString colorLetters = new SpannableString(sectionText);
        	
        	if(colorLetters.length() >= (this.selectedIndex - icons.size()) * 2 + 1){
        		colorLetters.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.indexHighlightColorKey)), (this.selectedIndex - icons.size()) * 2, (this.selectedIndex - icons.size()) * 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	this.textLayout = new StaticLayout(colorLetters, textPaint, this.columnWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }else{
        	this.textLayout = new StaticLayout(sectionText, textPaint, this.columnWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }
        // Text starts below the icon rows, which take itemHeight each.
        canvas.translate(viewWidth - columnWidth, itemHeight * icons.size() + topPadding);
        this.textLayout.draw(canvas);
        canvas.restore();
        // Bubble: two lines from the circle edge at ±45° to a tip at arrowTipX, plus a 270° arc
        // around the circle of radius bubbleRadius centred at (bubbleRadius, pressedCy).
        if (isDragging) {
            Path p = new Path();
            p.moveTo(arrowPoint.x, pressedCy - arrowPoint.y);
            p.lineTo(arrowTipX, pressedCy);
            p.lineTo(arrowPoint.x, pressedCy + arrowPoint.y);
            p.addArc(new RectF(0, pressedCy - bubbleRadius, 2 * bubbleRadius, pressedCy + bubbleRadius), 45, 270);
            bubblePaint.setAlpha(255);
            canvas.drawPath(p, bubblePaint);
            
            //在气泡中绘制图标或文字
            if(selectedIndex < icons.size()){
            	bubblePaint.setAlpha(255);
            	Drawable icon =icons.get(selectedIndex);
            	icon.setBounds((int)(bubbleRadius - iconSize),(int)(pressedCy - iconSize),(int)(bubbleRadius + iconSize),(int)(pressedCy + iconSize));
            	icon.draw(canvas);
            }else{
            	bubbleTextPaint.setAlpha(255);
            	bubbleTextPaint.setTextSize((this.letterSize * 2));
            	Layout bubbleLayout = new StaticLayout(labels.get(selectedIndex),bubbleTextPaint,(int)(2 * bubbleRadius),Layout.Alignment.ALIGN_CENTER,1,0,false);
            	canvas.save();
            	canvas.translate(0, pressedCy - bubbleLayout.getHeight() / 2f);
            	bubbleLayout.draw(canvas);
            	canvas.restore();
            }
        } else if (fadeAlpha != 0) {
            
            Path p = new Path();
            
            p.moveTo(arrowPoint.x, pressedCy - arrowPoint.y);
            p.lineTo(arrowTipX, pressedCy);
            p.lineTo(arrowPoint.x, pressedCy + arrowPoint.y);
            p.addArc(new RectF(0, pressedCy - bubbleRadius, 2 * bubbleRadius, pressedCy + bubbleRadius), 45, 270);
            p.close();
            bubblePaint.setAlpha(fadeAlpha);
            canvas.drawPath(p, bubblePaint);

            if(selectedIndex < icons.size()){
            	bubblePaint.setAlpha(fadeAlpha);
            	Drawable icon =icons.get(selectedIndex);
            	icon.setBounds((int)(bubbleRadius - iconSize),(int)(pressedCy - iconSize),(int)(bubbleRadius + iconSize),(int)(pressedCy + iconSize));
            	icon.draw(canvas);
            }else {
                bubbleTextPaint.setAlpha(fadeAlpha);
                Layout bubbleLayout = new StaticLayout(labels.get(selectedIndex), bubbleTextPaint, (int) (2 * bubbleRadius), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                canvas.save();
                canvas.translate(0, pressedCy - bubbleLayout.getHeight() / 2f);
                bubbleLayout.draw(canvas);
                canvas.restore();
            }

            // From 255 the frames drawn are 255, 215, 175, 135, 95, 55 and 15; the next step gives
            // -25, which is clamped to 0 with one final redraw that shows no bubble.
            fadeAlpha -= 40;
            if (fadeAlpha > 0) {
                redraw();
            } else if (fadeAlpha < 0) {
                fadeAlpha = 0;
                redraw();
            }
        }
    }

    /**
     * Height = text layout height + itemHeight per icon row + bubbleRadius padding above and
     * below; e.g. a layout height of 405 for 27 letters gives an itemHeight of 15.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredHeight() <= 0) {
            return;
        }
        textPaint.setTextSize(textSize);
        textLayout = new StaticLayout(sectionText.toString(), textPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        contentHeight = textLayout.getHeight() * 1.0f;
        // max(1, …) avoids dividing by zero when there are no text rows.
        itemHeight = contentHeight / Math.max(1, sectionTitles.size());
        topPadding = bubbleRadius;
        contentHeight += (topPadding * 2);
        contentHeight += itemHeight * icons.size();
        //超出，字体缩小
        if (sectionTitles.size() + icons.size() > 0 && contentHeight > getMeasuredHeight()) {
            contentHeight = getMeasuredHeight() - ( topPadding * 2);
            //prevent bigger than screen
            letterSize = (int) ((contentHeight / (sectionTitles.size() + icons.size())) * 0.9f) ;
            textPaint.setTextSize(letterSize);
            textLayout = new StaticLayout(sectionText.toString(), textPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            contentHeight = textLayout.getHeight() * 1.0f;
            itemHeight = contentHeight / Math.max(1, sectionTitles.size());
            contentHeight += (topPadding * 2);
            contentHeight += itemHeight * icons.size();
        } 
        // Local value, separate from the iconSize field, set to 70% of the row height; defaultSize
        // is used before any rows exist.
        int iconSize = itemHeight <= 0 ? defaultSize : (int) (itemHeight * 0.7);

        itemLeft = viewWidth - columnWidth + (columnWidth - iconSize) / 2f;
        itemRight = (int) (viewWidth - (columnWidth - iconSize) / 2f);
        itemOffsetY = (itemHeight - iconSize) / 2f;

        circleRadius = Math.min(itemHeight, viewWidth) / 2f;
        // Arrow tip lies r·√2 past the circle centre, where the tangents at ±45° meet; with r = 40
        // it is about 96.6.
        arrowTipX = bubbleRadius + (float) Math.sqrt(2 * bubbleRadius * bubbleRadius);
        arrowPoint = polarPoint(bubbleRadius, 0, bubbleRadius, 45); // the point that diagonal line ends
        // One extra pixel widens the arrow base so it meets the arc without a gap.
        arrowPoint.y += 1;
        // Width is always viewWidth, whatever the spec; height is the computed content height.
        setMeasuredDimension(viewWidth, (int) contentHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (!isDragging && event.getX() >= viewWidth - columnWidth && event.getY() > topPadding && event.getY() < getMeasuredHeight() - topPadding) {
                isDragging = true;
            }
            if (isDragging) {
                selectByY(event.getY());
                return  true;
            }
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            selectByY(event.getY());
        } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            notifyTouchReleased();
            fadeAlpha = 255;
            isDragging = false;
            redraw();
        }
        // Move, up and cancel events, and any down outside the index column, fall through to the
        // View default.
        return super.onTouchEvent(event);
    }
    /**
     * onSectionChanged gets the label of the new row during drags; onTouchReleased fires on up or
     * cancel.
     */
    public interface SectionListener {

        void onTouchReleased();

        void onSectionChanged(String newSection);
    }
}
