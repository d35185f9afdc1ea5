/*
 * Reuses StickerView's placement, drawing and touch handling and changes only the content.
 * measureText turns the text, text size and background into the content size whenever one of them
 * changes, and drawContent paints them in content coordinates. The notify methods are overridden
 * to call this class's own listener.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * StickerView for one line of text, drawn in its colour and typeface over a background image. In
 * edit mode a further control at its top-right corner asks for the text to be edited.
 */
public class TextStickerView extends StickerView {

    public interface TextStickerOperationListener {
        void onDeleteClick();
        void onEdit(TextStickerView textStickerView);
        void onTextEdit(TextStickerView textStickerView);
        void onTop(TextStickerView textStickerView);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Drawable background;
    private TextStickerOperationListener textOperationListener;

    /**
     * id is not used by the view.
     */
    public TextStickerView(Context context, int color, long id) {
        super(context);
        textPaint.setColor(color);
        // 32 sp in pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A new view is sized for its empty text: at a text size of 64 pixels the content is 256
        // by 128.
        measureText();
    }

    public void setImageResource(int resId) {
        background = getResources().getDrawable(resId);
        measureText();
    }

    public void setText(String text) {
        this.text = text;
        measureText();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        measureText();
    }

    /**
     * Colour does not change the size, so no remeasure is needed.
     */
    public void setTextcolor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes the text listener. The parent's setOperationListener still exists, but its listener is
     * never called here because every notify method is overridden.
     */
    public void setOperationListener(TextStickerOperationListener operationListener) {
        textOperationListener = operationListener;
    }

    /**
     * The content is the text with a margin, at least as large as the background image and a few
     * letters wide, so an empty text still shows a frame to touch.
     */
    private void measureText() {
        float size = textPaint.getTextSize();
        // Text measuring 300 pixels at size 64 gives max(300, 192) + 64 = 364 wide and 128 high,
        // and a 400 by 100 background then widens it to 400.
        float width = Math.max(textPaint.measureText(text), size * 3) + size;
        float height = size * 2;
        if (background != null) {
            width = Math.max(width, background.getIntrinsicWidth());
            height = Math.max(height, background.getIntrinsicHeight());
        }
        setContentSize(width, height);
    }

    @Override
    void drawContent(Canvas canvas) {
        if (background != null) {
            // The background is stretched to the whole content on each draw.
            background.setBounds(0, 0, (int) contentWidth, (int) contentHeight);
            background.draw(canvas);
        }
        canvas.drawText(text, contentWidth / 2, contentHeight / 2 + textPaint.getTextSize() / 3, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit) {
            float[] c = corners();
            drawControl(canvas, c[2], c[3], Color.rgb(0, 150, 0), "T");
        }
    }

    @Override
    boolean onControlTouched(float[] corners, float x, float y) {
        // The parent checks this only in edit mode, after X and R. Taking the touch here skips the
        // drag, bringToFront and onTop.
        if (near(x, y, corners[2], corners[3], radius)) {
            if (textOperationListener != null) textOperationListener.onTextEdit(this);
            return true;
        }
        return false;
    }

    @Override
    void notifyDelete() {
        if (textOperationListener != null) textOperationListener.onDeleteClick();
    }

    @Override
    void notifyEdit() {
        if (textOperationListener != null) textOperationListener.onEdit(this);
    }

    @Override
    void notifyTop() {
        if (textOperationListener != null) textOperationListener.onTop(this);
    }
}
