/*
 * Handles touches on TextViews with clickable spans. A touch on a ClickableSpan goes to
 * LinkMovementMethod, which runs the link. Any other touch returns false, so the view's own or
 * parent click handling gets it. One shared instance is created on first use.
 */
package com.welnoto.ischool.util.richtext;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 富文本的点击：点到链接时打开链接，点到别处时事件交给文字所在的视图（如列表项的点击）
 */
public class RichTextMovementMethod extends LinkMovementMethod {

    private static RichTextMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new RichTextMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The touch point is moved into layout coordinates by removing padding and adding scroll,
        // so the line and character offset match the text under the finger.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            // Returning false leaves the event unconsumed.
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
