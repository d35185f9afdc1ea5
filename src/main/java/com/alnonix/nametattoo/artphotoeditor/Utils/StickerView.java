/*
 * The placement is kept as center, scale and angle, and updateMatrix rebuilds the matrix from them
 * before each draw or hit test, so a gesture changes only those numbers. corners maps content
 * points out to the view, and contains maps a touch back into the content. Subclasses change the
 * content through drawContent and setContentSize, add controls through onControlTouched, and route
 * listener calls through the notify methods.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay the size of its parent that draws one bitmap. Dragging it moves it and the handle at its
 * bottom-right corner scales and rotates it. In edit mode it shows its frame, the delete control at
 * its top-left corner and the handle. Touches outside the content fall through to the views below.
 */
public class StickerView extends View {

    /**
     * onEdit comes on the first touch of a sticker not in edit mode, and onTop on every touch the
     * sticker takes. onDeleteClick comes from the X control and does not say which sticker was
     * tapped.
     */
    public interface StickerOperationListener {
        void onDeleteClick();
        void onEdit(StickerView stickerView);
        void onTop(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, ROTATE = 2;

    Bitmap bitmap;
    // content size, center in view coordinates, scale and rotation in degrees
    float contentWidth, contentHeight, centerX, centerY, scale = 1f, angle = 0f;
    /**
     * placed turns true once, at the first layout with a nonzero size, so later size changes keep
     * the place the user dragged to. inEdit shows the frame and the controls and lets them be
     * touched.
     */
    boolean placed, inEdit;
    private int mode = NONE;
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;
    final Matrix matrix = new Matrix();
    /**
     * 14 dp in pixels: the radius of each control circle and the size of its letter. Touches count
     * as hits within 1.5 times this distance.
     */
    final float radius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        radius = 14 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextSize(radius);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The bitmap must not be null, and its pixel size becomes the content size.
        setContentSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    void setContentSize(float width, float height) {
        contentWidth = width;
        contentHeight = height;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout places the content in the middle of the view.
        if (!placed && w > 0 && h > 0) {
            placed = true;
            centerX = w / 2f;
            centerY = h / 2f;
        }
    }

    private void updateMatrix() {
        // Order matters: the content center goes to the origin, scale and rotation act about it,
        // then it moves to centerX, centerY. A 100 by 50 content at scale 2, angle 0 and center
        // (300, 200) maps its corner (0, 0) to (-50, -25), then (-100, -50), then (200, 150).
        matrix.setTranslate(-contentWidth / 2, -contentHeight / 2);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Corners of the content in view coordinates: top-left, top-right, bottom-right, bottom-left.
     */
    float[] corners() {
        // Rebuilding the matrix here keeps the corners current, and onDraw relies on this call
        // having updated the matrix before it concatenates it.
        updateMatrix();
        float[] points = {0, 0, contentWidth, 0, contentWidth, contentHeight, 0, contentHeight};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Draws the content in its own coordinates, which the canvas maps onto the view.
     */
    void drawContent(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    void drawControl(Canvas canvas, float x, float y, int color, String letter) {
        controlPaint.setColor(color);
        canvas.drawCircle(x, y, radius, controlPaint);
        canvas.drawText(letter, x, y + radius / 3, letterPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] c = corners();
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (inEdit) {
            for (int i = 0; i < 8; i += 2) {
                // i walks the x indices 0, 2, 4 and 6, and modulo 8 wraps the last edge from
                // bottom-left back to top-left.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            drawControl(canvas, c[0], c[1], Color.RED, "X");
            drawControl(canvas, c[4], c[5], Color.BLUE, "R");
        }
    }

    static boolean near(float x, float y, float px, float py, float radius) {
        // With a radius of 28 pixels, a touch up to 42 pixels from the control's center counts as
        // a hit.
        return Math.hypot(x - px, y - py) <= radius * 1.5f;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        updateMatrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The test runs in content coordinates, so a rotated sticker is hit only inside its own
        // outline, not its bounding box. Points on the edges count as inside.
        return point[0] >= 0 && point[0] <= contentWidth && point[1] >= 0 && point[1] <= contentHeight;
    }

    /**
     * A touch on a further control of a subclass, checked in edit mode before the drag.
     */
    boolean onControlTouched(float[] corners, float x, float y) {
        return false;
    }

    void notifyDelete() {
        if (operationListener != null) operationListener.onDeleteClick();
    }

    void notifyEdit() {
        if (operationListener != null) operationListener.onEdit(this);
    }

    void notifyTop() {
        if (operationListener != null) operationListener.onTop(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is checked first, so where the controls overlap on a small sticker,
                // delete wins over the handle and over subclass controls.
                if (inEdit && near(x, y, c[0], c[1], radius)) {
                    notifyDelete();
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5], radius)) {
                    mode = ROTATE;
                    // Distance, direction, scale and angle at touch-down are stored, so each move
                    // computes the new scale and angle from the start rather than from the
                    // previous move.
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    startScale = scale;
                    startRotation = angle;
                } else if (inEdit && onControlTouched(c, x, y)) {
                    return true;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    if (!inEdit) {
                        // A first touch on a sticker not in edit mode asks the editor to edit it,
                        // and still starts a drag.
                        notifyEdit();
                    }
                } else {
                    // Refusing the ACTION_DOWN means this view gets nothing more of the gesture,
                    // so the touch reaches the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                // The touched overlay is drawn above the others, and the editor keeps its list in step.
                bringToFront();
                notifyTop();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == ROTATE && startDistance > 0) {
                    scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    angle = startRotation + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return mode != NONE;
    }
}
