/*
 * Draws and blinks a thin text cursor inside a TextFixedView. moveCursor maps a character index to
 * a rectangle using the view's line strings and per-character draw rectangles, drawCursor paints
 * that rectangle, and a Timer toggles the blink phase on a fixed interval and asks the view to
 * redraw on its own thread. The cursor is painted only while enabled, shown and in the on phase.
 * startBlink and stopBlink work as a pair: stopping cancels the timer and replaces it, because a
 * cancelled Timer cannot schedule again.
 */
package app.editor.cursor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welvenex.lib.instatextview.edit.TextFixedView;

import java.util.Timer;
import java.util.TimerTask;

import app.util.ScreenUtils;

@SuppressWarnings("unused")
public class BlinkCursor {
    private TextFixedView textView;
    private Rect cursorRect;
    private Paint paint;
    private int color;
    private float ratio;
    /**
     * Given in dp and converted to pixels in the constructor; centerCursor uses it as the height
     * when the cursor has none yet.
     */
    private int defaultHeight=50;
    private Timer timer;
    private long blinkInterval=700;//ms
    private boolean enabled=true;
    /**
     * Flipped on the timer thread and read when the view draws.
     */
    private boolean blinkOn=true;
    private boolean running;
    private boolean shown=true;

    public BlinkCursor(TextFixedView textView){
        this.textView=textView;
        ratio=0.1f;
        cursorRect=new Rect();
        color= Color.WHITE;
        paint=new Paint();
        paint.setColor(color);
        timer=new Timer();
        defaultHeight= ScreenUtils.dpToPx(textView.getContext(), defaultHeight);
    }

    public void moveCursor(int index){
        String[]lines=textView.getTextLines();
        int count=lines.length;
        int[] lineChars=new int[count];
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0)
                lineChars[i] = 1;
            else
                lineChars[i] = lines[i].length() + 1;
        }
        int lineIndex = 0, charIndex = 0;
        int totalCharCount = 0;
        for (int i = 0; i < count; i++) {
            totalCharCount += lineChars[i];
            if (index < totalCharCount) {
                lineIndex = i;
                totalCharCount -= lineChars[i];
                charIndex = index - totalCharCount;
                break;
            }
        }
        // Draw rectangles are relative to the text area, so each is shifted by its left and top to
        // get view coordinates.
        final int textLeft = (int) textView.getProperRect().left;//x of textArea
        final int textTop = (int) textView.getProperRect().top;//y of textArea
        final Rect[] textRects = textView.getDrawTextRects();
        int rectCnt = textRects.length;//char count
        Rect[] rects = new Rect[rectCnt];
        for (int i = 0; i < rectCnt; i++) {
            rects[i] = new Rect(textRects[i].left + textLeft, textRects[i].top + textTop, textRects[i].right + textLeft, textRects[i].bottom + textTop);
        }

        // totalCharCount includes one break per earlier line, which drawTextRects has no rectangle
        // for, so lineIndex is subtracted when computing rectIndex.
        int emptyLineCount=0;
        for (int i = 0; i < lineIndex; i++) {
            if (lines[lineIndex].length() == 0)
                emptyLineCount++;
        }
        //index of the line's first char in drawTextRects
        int rectIndex = totalCharCount - emptyLineCount - lineIndex;

        Paint textPaint=textView.getTextPaint();
        // The cursor is one line's font spacing tall, or 0 when the view has no text paint.
        final int cursorHeight=textPaint!=null?(int)textPaint.getFontSpacing():0;
        // Guards the rects lookup; when it fails the cursor keeps its previous rectangle, though
        // the view is still redrawn.
        if(lineIndex<lines.length && rectIndex<rectCnt){
            // An empty line has no character rectangle, so x comes from the alignment: the text
            // area's left edge, that edge plus the content width, or plus half of it.
            if(lines[lineIndex].length()==0){
                int rectWidth=textView.getContentRects().width();
                int left=textLeft;
                switch(textView.getTextAlign()){
                    case LEFT:
                        break;
                    case RIGHT:
                        left+=rectWidth;
                        break;
                    case CENTER:
                        rectWidth/=2;
                        left+=rectWidth;
                        break;
                }
                int top=textTop+(int)(textView.getTextPaint().getFontSpacing()+textView.getTextDrawer().getLineSpacing())*lineIndex;
                cursorRect.set(left,top,left+2,top+cursorHeight);
            }else{
                int top=textTop+(int)(textView.getTextPaint().getFontSpacing()+textView.getTextDrawer().getLineSpacing())*lineIndex;
                // Column 0 puts the 2-pixel cursor at the left edge of the line's first character;
                // any other column puts it at the right edge of the character before it.
                if(charIndex==0){
                    cursorRect.set(rects[rectIndex].left,top,rects[rectIndex].left+2,top+cursorHeight);
                    textView.invalidate();
                }else{
                    cursorRect.set(rects[rectIndex+charIndex-1].right,top,rects[rectIndex+charIndex-1].right+2,top+cursorHeight);
                }
            }

        }
        textView.invalidate();
    }

    /**
     * Places the cursor at the horizontal centre, with top taken from the current height; for a
     * 1000x600 area and an unset cursor, left is 500, top 300 and the bottom 300 plus
     * defaultHeight.
     */
    public void centerCursor(int width, int height){
        int left=width/2;
        int top=(height-cursorRect.height())/2;
        cursorRect.set(left,top,left+(cursorRect.width()!=0?cursorRect.width():2),top+(cursorRect.height()!=0?cursorRect.height():defaultHeight));
    }

    public boolean getShown(){
        return shown;
    }

    public void drawCursor(Canvas canvas){
        if(enabled && shown && blinkOn){
            canvas.drawRect(cursorRect,paint);
        }
    }

    public void setShown(boolean show){
        shown=show;
        textView.invalidate();
    }


    /**
     * The first toggle comes one interval after the call and then repeats every interval; the
     * running flag stops a second task from being scheduled on the same timer.
     */
    public void startBlink(){
        if(enabled && !running){
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The phase keeps toggling while hidden; only the redraw request is skipped.
                    blinkOn=!blinkOn;
                    if(shown){
                        // The task runs on the timer thread, so the redraw is posted to the view's
                        // thread.
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                textView.invalidate();
                            }
                        });
                    }
                }
            },blinkInterval,blinkInterval);
            running=true;
        }
    }

    public void stopBlink(){
        if(running){
            // cancel discards the scheduled task and leaves the timer unusable, hence the new
            // Timer for the next startBlink.
            timer.cancel();
            timer=new Timer();
            running=false;
        }
    }
}
