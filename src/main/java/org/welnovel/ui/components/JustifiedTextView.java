/*
 * Draws a TextView's lines itself. Each line the layout broke on its own is stretched to the full
 * view width by adding equal space after every character, while lines ending in a newline and the
 * final line keep their natural spacing. onDraw walks the layout's lines and keeps the running
 * baseline and the view width in fields, which drawJustifiedLine reads when onDraw hands it a
 * soft-wrapped line.
 */
package org.welnovel.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class JustifiedTextView extends TextView {

    private int viewWidth;
    private int baseline;

    public JustifiedTextView(Context context) {
        super(context);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawJustifiedLine(Canvas canvas, String line, float originalWidth) {
        float startX = 0;

        if (isIndented(line)) {
            canvas.drawText("  ", 0, this.baseline, getPaint());
            startX += Layout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }

        int gaps = line.length() - 1;
        // Extra space per gap: a 300 px view holding a 280 px line of 11 characters gives 20 / 10
        // = 2 px after each character. originalWidth still includes the width of any two-space
        // indent.
        float len = (viewWidth - originalWidth) / gaps;

        String s = "";
        //全角空格
        int i = 0;
        if (line.length() > 2) {
            // Two leading full-width spaces are drawn as one block with no added gap after them,
            // and the loop then resumes at index 2.
            if (line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
                s = line.substring(0, 2);
                float width_s = Layout.getDesiredWidth(s, getPaint());
                canvas.drawText(s, startX, this.baseline, getPaint());
                startX += width_s;
                i = 2;
            }
        }
        //正常情况
        for (; i < line.length(); i++) {
            s = String.valueOf(line.charAt(i));
            float width_s = Layout.getDesiredWidth(s, getPaint());
            canvas.drawText(s, startX, this.baseline, getPaint());
            startX += width_s + len;
        }
    }

    /**
     * Only lines longer than three characters that start with two ASCII spaces count as indented.
     */
    private boolean isIndented(String line) {
        if (line != null && line.length() > 3)
            if (line.charAt(0) == ' ' && line.charAt(1) == ' ')
                return true;
        return false;
    }

    private boolean isSoftWrapped(String line) {
        if (line == null) return false;

        if (line.length() == 0) return false;

        // A line ending in a newline closed its paragraph, so it is not a soft wrap and is drawn
        // without stretching.
        if (line.charAt(line.length() - 1) == '\n') return false;

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        float x = 0;
        viewWidth = getMeasuredWidth();


        String text = getText().toString();
        String line;
        this.baseline = 0;

        // The first baseline is placed one text size below the top, not at the font ascent.
        this.baseline += getTextSize();

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        // The line step comes from the font metrics and the layout's spacing. A 28 px
        // ascent-to-descent height with multiplier 1.2 and add 0 gives (int) 33.6 = 33.
        int newLineHeight = (int) (lineHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());


        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float width = Layout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            line = text.substring(lineStart, lineEnd);
            // An empty substring stops the loop, so no later lines are drawn.
            if (line.equals("")) break;
            if (i < (layout.getLineCount() - 1)) {
                if (isSoftWrapped(line))
                    drawJustifiedLine(canvas, line, width);
                else
                    canvas.drawText(line, x, this.baseline, paint);
            } else {
                canvas.drawText(line, x, this.baseline, paint);

            }
            this.baseline += newLineHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
