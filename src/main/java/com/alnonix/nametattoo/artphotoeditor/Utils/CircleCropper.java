/*
 * Copies a bitmap onto a new, initially transparent ARGB_8888 bitmap of the same size through a
 * centered clip circle whose diameter is the shorter side, so pixels outside the circle stay
 * transparent.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

public final class CircleCropper {

	public static Bitmap cropToCircle(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight(); 
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
 
		Path circle = new Path(); //Circle
		circle.addCircle(width / 2, height / 2, Math.min(width, height) / 2 , Path.Direction.CCW);
 
		Canvas canvas = new Canvas(image);
		canvas.clipPath(circle);
		canvas.drawBitmap(bitmap, 0, 0, null);
		
		return image;
	}

	
}
