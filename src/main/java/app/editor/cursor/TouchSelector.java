/*
 * Turns a touch-down on a TextFixedView into a selection index in its text. Empty lines have no
 * character rectangles, so they are hit-tested first against full-width bands built by
 * emptyLineRects; otherwise the drawn character whose anchor point is nearest the touch is found
 * and its position is converted to a text index that counts one character per line break. A touch
 * left of that character's horizontal centre selects before it, anything else after it. Every
 * event returns true, and an exception during the lookup is printed and ignored.
 */
package app.editor.cursor;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welvenex.lib.instatextview.edit.TextFixedView;

import java.util.ArrayList;
import java.util.List;

public class TouchSelector {
    private TextFixedView textView;

    public TouchSelector(TextFixedView textView){
        this.textView=textView;
    }

    /**
     * The band for empty line i starts i times (font spacing + line spacing) below the text top
     * and spans the view's width; after an exception, the bands built so far are returned plus one
     * empty Rect, which contains no point.
     */
    private Rect[] emptyLineRects(){
        List<Rect> list=new ArrayList<>();
        try{
            String[] lines=textView.getTextLines();
            for(int i=0;i<lines.length;i++){
                if(lines[i].length()==0){
                    Rect rect=new Rect();
                    int top=(int)(textView.getTextPaint().getFontSpacing()+textView.getTextDrawer().getLineSpacing())*i;
                    rect.set(0,top,0+textView.getWidth(),top+(int)textView.getTextPaint().getFontSpacing()+textView.getTextDrawer().getLineSpacing());
                    list.add(rect);
                }
            }
            int textTop=(int) textView.getProperRect().top;
            for(Rect rect:list){
                rect.top+=textTop;
                rect.bottom+=textTop;
            }
        }catch(Exception ex){
            list.add(new Rect());
            ex.printStackTrace();
        }
        return list.toArray(new Rect[list.size()]);
    }

    /**
     * Always returns true so callers can return its result as the touch-consumed flag.
     */
    private boolean selectIndex(int index){
        textView.setSelection(index);
        return true;
    }

    private boolean handle(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                Rect[] rects=emptyLineRects();
                String[] lines = textView.getTextLines();
                List<Integer> indexList = new ArrayList<>();
                int index = 0;
                // indexList gets, for each empty line in order, the lengths of the earlier lines
                // plus one break per earlier line; for "ab", "", "cd" the empty line maps to 2 + 1
                // = 3. Its order matches the order of the bands.
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].length() == 0)
                        indexList.add(index + i);
                    index += lines[i].length();
                }

                if(rects!=null){
                    for(int i=0;i<rects.length;i++){
                        if(rects[i].contains((int)event.getX(),(int)event.getY())){
                            return selectIndex(indexList.get(i));
                        }
                    }
                }

                RectF textRect = textView.getProperRect();
                Rect[] bounds = textView.getBoundsTextRects();
                Rect[] textRects = textView.getDrawTextRects();
                if (textRects == null)
                    return true;
                // Each character's anchor is the horizontal centre and the top of its draw
                // rectangle, shifted by the text area and its bounds rectangle; distances stay
                // squared, since only their order matters.
                double eventX = event.getX(), eventY = event.getY(), centerX, centerY;
                double[] dists = new double[textRects.length];
                for (int i = 0; i < textRects.length; i++) {
                    centerX = textRect.left + textRects[i].left - bounds[i].left + textRects[i].width() / 2;
                    centerY= textRect.top +textRects[i].top-bounds[i].top;
                    double x = eventX - centerX, y = eventY - centerY;
                    dists[i] = x * x + y * y;
                }

                // Starting at the squared diagonal means only characters closer than the view's
                // diagonal can win; when none is, minIndex stays 0.
                double minDist = Math.pow(textView.getWidth(), 2) + Math.pow(textView.getHeight(), 2);
                int minIndex = 0;
                for (int i = 0, length = dists.length; i < length; i++) {
                    double dist = dists[i];
                    if(dist < minDist){
                        minIndex = i;
                        minDist = dist;
                    }
                }

                if (minIndex < textRects.length && minIndex < bounds.length) {
                    int trueIndex = 0;
                    int charCount = 0;
                    int lineIndex = 0, charIndex = 0, charCenterX;
                    for (int lineCnt = 0, lineCount = lines.length; lineCnt < lineCount; lineCnt++) {
                        charCount += lines[lineCnt].length();
                        if (minIndex < charCount) {
                            lineIndex = lineCnt;
                            charIndex = minIndex - (charCount - lines[lineCnt].length());
                            break;
                        }
                    }

                    // Converts back to a text index by adding one break per earlier line: empty
                    // lines add 1, others their length plus 1, so the example gives 3 + 1 = 4 and
                    // trueIndex 4.
                    int cnt = 0;
                    for (int i = 0; i < lineIndex; i++) {
                        if (lines[i].length() == 0)
                            cnt++;
                        else
                            cnt += lines[i].length() + 1;
                    }
                    trueIndex = cnt + charIndex;
                    int touchLeft = (int) textRect.left + textRects[minIndex].left - bounds[minIndex].left;
                    charCenterX = touchLeft + (textRects[minIndex].width() / 2);
                    // charCenterX uses the same shifted left edge as the distance search, so the
                    // before-or-after choice matches the character that was picked.
                    if (event.getX() < charCenterX) {
                        return selectIndex(trueIndex);
                    } else {
                        return selectIndex(trueIndex + 1);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * The only public entry point; the event is never passed on to the view.
     */
    public boolean onTouchEvent(MotionEvent event){
        return handle(event);
    }
}
