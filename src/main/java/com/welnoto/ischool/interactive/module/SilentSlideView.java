/*
 * An ImageView that draws an optional handwriting bitmap stretched over the whole view on top of
 * the image it already shows. updateHandwriting turns a base64 string, with or without a header
 * that ends in a comma, into that bitmap by writing a temporary PNG file and decoding it, then
 * asks for a redraw. init creates the paint that onDraw uses.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;
import java.io.FileOutputStream;

//静态的视图会用到的view
public class SilentSlideView extends ImageView {

    private Paint  mPaint;
    private Bitmap mBitmap;
    //手写图片是否显示
    private boolean mIsWrittingImgShow;

    public SilentSlideView(Context context) {
        super(context);
    }

    public SilentSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        mPaint = new android.graphics.Paint();
    }

    public void updateHandwriting(String imgBytes) {
        // An empty string or the text "none" clears the overlay.
        if (TextUtils.isEmpty(imgBytes) || imgBytes.equals("none")) {
            mBitmap = null;
            mIsWrittingImgShow = false;
        } else {
            mIsWrittingImgShow = true;
            //此时base64数据格式类似data:image/png;base64,sdfnasdkaschlsc-f,需要截取','之后的字符串
            String[] splits = imgBytes.split(",");
            String base64ImageData = imgBytes;
            // Takes the piece after the first comma: "data:image/png;base64,AAAA" gives "AAAA",
            // and a string with no comma is decoded whole.
            if (splits != null && splits.length > 1) {
                base64ImageData = splits[1];
            }

            byte[] buffer = Base64.decode(base64ImageData, Base64.DEFAULT);
            File file = LocalStorageHelper.createTempFile(".png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(buffer);
                fileOutputStream.flush();
            } catch (Exception e) {
            } finally {
                // Closed in finally so the stream is released even when the write fails.
                CoderHelper.close(fileOutputStream);
            }
            // If decoding fails the bitmap is null and onDraw draws nothing, even though the show
            // flag is set.
            mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // The temporary file is needed only for decoding and is removed right after.
            file.delete();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsWrittingImgShow && mBitmap != null) {
            // The bitmap is stretched to the full view size and does not follow the ImageView
            // scale type.
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitmap, null, rectF, mPaint);
        }
    }
}
