/*
 * Each gesture saves the current matrix when it starts. Every move rebuilds the result from that
 * saved copy plus the total offset or scale since the start, and the matrix is pushed to the view
 * after every event. The matrix and the started flag live in the listener, so one listener serves
 * one ImageView.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the image of the ImageView it is set on with one finger and zooms it with two, through the
 * view's image matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private float startX, startY, midX, midY, startDistance;
    private boolean started;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        if (!started) {
            // Starts from what the scale type shows, so the image does not jump on the first touch.
            started = true;
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                // Fingers that start 10 pixels apart or closer do not start a zoom, so
                // startDistance is never that small when it later divides. The mode stays DRAG and
                // the first finger keeps dragging.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Offset from the touch-down point: down at (100, 100) and now at (130, 90)
                    // moves the image 30 right and 10 up from its saved place.
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Fingers that started 200 pixels apart and are now 300 apart give scale 1.5,
                    // applied about the midpoint saved when the pinch began.
                    float scale = spacing(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, and a finger still down moves nothing until
                // a new ACTION_DOWN.
                mode = NONE;
                break;
        }
        imageView.setImageMatrix(matrix);
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
