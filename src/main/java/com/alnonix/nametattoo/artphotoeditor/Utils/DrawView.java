package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing panel that displays a bitmap. Touching the view erases circles
 * of the bitmap with a round brush.
 */
public class DrawView extends View implements View.OnTouchListener {

	// Display and touch
	Bitmap sourceBitmap;
	int touchX = 0;
	int touchY = 0;
	public int brushRadius = 30;

	// Used to compose bitmaps
	public Bitmap maskBitmap;
	Canvas maskCanvas;
	Canvas viewCanvas;

	// Painters
	Paint outlinePaint;
	Paint guidePaint;
	Paint eraserPaint = new Paint();

	// Used to preview the stroke
	Path strokePath;
	Path guidePath;

	/**
	 * Takes a bitmap and initializes the view.
	 * 
	 * @param context
	 * @param bmp
	 */
	public DrawView(Context context, Bitmap bmp) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		this.guidePaint = new Paint();
		this.setBackgroundColor(0);
		sourceBitmap = bmp;
		// ARGB_8888 gives the mask an alpha channel, which the CLEAR eraser needs in order to
		// leave transparent holes.
		maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// Compose bitmaps 
		maskCanvas = new Canvas();
		viewCanvas = new Canvas();
		maskCanvas.drawColor(0x00000000);
		maskCanvas.setBitmap(maskBitmap);
		viewCanvas.setBitmap(maskBitmap);
		// The source is copied into the mask. Erasing then only changes the copy, and resetMask
		// can restore it from the untouched source.
		maskCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		
		// Cache the path and the painters
		strokePath = new Path();
		outlinePaint = new Paint(); 
		outlinePaint.setAntiAlias(true);
		outlinePaint.setColor(0xffff0000);
		outlinePaint.setStyle(Paint.Style.STROKE);  
		outlinePaint.setStrokeJoin(Paint.Join.MITER);  
		outlinePaint.setStrokeWidth(4f); // 4 px
		// Guide line paint
		guidePath = new Path();
		guidePaint.setAntiAlias(true);   
		guidePaint.setColor(0xffff0000);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setStrokeJoin(Paint.Join.MITER);
		guidePaint.setStrokeWidth(4f); // 4 px 
		// Eraser painter
		eraserPaint.setAlpha(0x00000000);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraserPaint.setAntiAlias(true);
		
	}
	
	/** 
	 * Draws the source bitmap onto the mask layer again.
	 */
	public void resetMask() {
		maskCanvas.drawBitmap(sourceBitmap, 0, 0, null);
	}
	
	/**
	 * Renders the view into a new bitmap of the source bitmap's size.
	 */
	public Bitmap getBitmap() {
		Bitmap produce = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(produce);
		// The result has the source's size, so any part of the view beyond it is cut off. While a
		// finger is down, the red brush outline is drawn into it too.
		this.draw(canvas);
		return produce;
	}

	/*
	 * Draws the mask bitmap and the circle outline of the brush, and keeps
	 * the canvas of the view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The mask is drawn unscaled at the origin, which is why onTouch can use touch coordinates
		// directly as bitmap coordinates.
		canvas.drawBitmap(maskBitmap, 0, 0, null);
		canvas.drawPath(strokePath, outlinePaint);
		viewCanvas = canvas;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Called when a touch notification is dispatched to this view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		// Every event, including DOWN, MOVE and UP, erases one circle at its own position and
		// nothing joins the points, so fast moves can leave gaps. With brushRadius 30 each circle
		// is 60 px across.
		maskCanvas.drawCircle(touchX, touchY, brushRadius, eraserPaint);
		strokePath.reset();
		strokePath.addCircle(touchX, touchY, brushRadius, Path.Direction.CW);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The outline shows only while touching. On release it disappears, but the circle
			// erased by this event stays.
			strokePath.reset();
			break;
		}
		invalidate();
		// Returning true consumes the event, so MOVE and UP keep arriving after DOWN.
		return true;
	}

}
