// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves: a row
// of colour cells (the hue steps across x); a touch picks the cell under the finger, which is outlined.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Only FLOWER here; the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final Paint paint = new Paint();
    private int density = 12;
    private int selectedColor = Color.RED;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(density, 1);
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int cellColor(int cell) {
        return Color.HSVToColor(new float[]{360f * cell / density, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(width, resolveSize(width / 4, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / density;
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < density; cell++) {
            paint.setColor(cellColor(cell));
            canvas.drawRect(cell * cellWidth, 0, (cell + 1) * cellWidth, getHeight(), paint);
            if (cellColor(cell) == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cellWidth / 8);
                paint.setColor(Color.BLACK);
                canvas.drawRect(cell * cellWidth, 0, (cell + 1) * cellWidth, getHeight(), paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) return false;
        int cell = (int) (event.getX() * density / getWidth());
        selectedColor = cellColor(Math.min(Math.max(cell, 0), density - 1));
        if (listener != null) listener.onColorSelected(selectedColor);
        invalidate();
        return true;
    }
}
