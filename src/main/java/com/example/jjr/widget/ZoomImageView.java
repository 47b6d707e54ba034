/*
 * ImageView whose picture is scaled by pinch gestures. Every touch goes to a ScaleGestureDetector,
 * whose scale steps are multiplied into a kept matrix, and that matrix is then applied to the
 * image.
 */
package com.example.jjr.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms its picture with a two-finger pinch.
 */
public class ZoomImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, setImageMatrix has no effect on drawing; with it, the
		// picture starts unscaled at the top-left.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// postScale compounds with earlier steps around the fingers' midpoint, so
						// the zoom builds up over a gesture and across gestures.
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}
}
