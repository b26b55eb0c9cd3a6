/*
 * Draws a circular progress ring: an arc that starts at the top and sweeps clockwise in proportion
 * to progress over maxProgress, painted with a sweep gradient, plus a point bitmap rotated around
 * the view centre by the same angle. onMeasure records the view size, onDraw rebuilds the paint
 * from that size and builds the arc rectangle once, and setProgress clamps the value and redraws.
 * The size and colour setters only store values, so they take effect on a later draw.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.gallanix.licai.R;

public class CustomView extends View {
	//view width
	private int viewWidth;
	//paint
	private Paint paint;
	//rect
	private RectF rect;
	//front circle width
	private float frontStrokeWidth = 20;
	//front circle color
	private int frontColor = 0xFF66C796;
	//white circle radius
	private float whiteCircleRadius = 15;
	//white circle color
	private int whiteCircleColor = 0xFFFFFFFF;
	//radius
	private float radius = 0;
	
	private float progress = 0;
	private float maxProgress = 100;
	private int viewHeight;
	/**
	 * Field initialisers run after the View super constructor, so getResources already works here;
	 * setFrontCircleColor replaces this array.
	 */
	private int[] gradientColors = new int[] {getResources().getColor(R.color.color_F6E5D0),getResources().getColor(R.color.color_FF8D48),getResources().getColor(R.color.color_FF6131)};
	
	public CustomView(Context context) {
		super(context);
		initPaint();
	}
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		Matrix matrix = new Matrix();
		// A SweepGradient starts at three o'clock; rotating it -90 degrees around the centre makes
		// it start at the top, where the arc starts.
		matrix.setRotate(-90, viewWidth/2f, viewHeight/2f);
		SweepGradient sweepGradient = new SweepGradient(viewWidth/2f, viewHeight/2f, gradientColors, null);
		sweepGradient.setLocalMatrix(matrix);
		
		paint.setShader(sweepGradient);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(frontStrokeWidth);
		
	}
	
	private void initRect(){
		// Built only on the first draw; e.g. width 200, height 200 and radius 80 give diameter 160
		// and a square from (20,20) to (180,180).
		if(rect==null){
			rect = new RectF();
			
			int diameter = (int) (radius*2);
			int startW = (viewWidth-diameter)/2;
			int startH = (viewHeight-diameter)/2;
			
			rect=new RectF(startW,startH,startW+diameter,startH+diameter);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The constructor's paint used a zero size, so the paint is rebuilt here from the measured
		// size and the current colours.
		initPaint();
		initRect();
		
		// e.g. progress 25 of 100 gives 360*25/100 = 90 degrees, a quarter ring clockwise from the
		// top.
		int drawProgress = (int) (360 * progress / maxProgress);
		canvas.drawArc(rect, -90, drawProgress, false, paint);

		Resources res = getResources();
		try {
		    Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.circle_point);
		    Matrix matrix = new Matrix();
		    matrix.preRotate(drawProgress, viewWidth/2f, viewHeight/2f);
		    canvas.drawBitmap(bitmap, matrix, null);  
		} catch (OutOfMemoryError e) {
		    e.printStackTrace();
		}

	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = measureSize(widthMeasureSpec);
		viewHeight = measureSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}
	

	public int measureSize(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = viewWidth;
		// Without an exact size the view asks for diameter plus stroke width plus point radius;
		// with the defaults and radius 50 that is 100+20+15 = 135.
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
			result = (int) (radius*2 + frontStrokeWidth + whiteCircleRadius);
		} else {
			result = size;
		}
		return result;
	}
	
	/**
	 * setFrontStrokeCircleWidth
	 * @param frontStrokeWidth
	 */
	public void setFrontStrokeCircleWidth(float frontStrokeWidth){
		this.frontStrokeWidth = frontStrokeWidth;
	}
	
	/**
	 * setFrontCircleColor
	 * @param frontColor
	 */
	public void setFrontCircleColor(int frontColor){
		this.frontColor = frontColor;
		// The arc then draws in this one colour instead of the default gradient.
		gradientColors = new int[] {frontColor, frontColor};
	}
	
	/**
	 * setWhiteCircleRadius
	 * @param whiteCircleRadius
	 */
	public void setWhiteCircleRadius(float whiteCircleRadius){
		this.whiteCircleRadius = whiteCircleRadius;
	}
	
	/**
	 * setWhiteCircleColor
	 * @param whiteCircleColor
	 */
	public void setWhiteCircleColor(int whiteCircleColor){
		this.whiteCircleColor = whiteCircleColor;
	}
	
	/**
	 * setRadius
	 * @param radius
	 */
	public void setRadius(float radius){
		this.radius = radius;
	}
	
	/**
	 * setProgress
	 * @param progress
	 */
	public void setProgress(int progress){
		// Clamps to 0..maxProgress; e.g. -5 becomes 0, and 150 becomes 100 with the default
		// maximum.
		if(progress<=0){
			this.progress = 0;
		}else if(progress<=maxProgress){
			this.progress = progress;
		}else{
			this.progress = maxProgress;
		}
		
		invalidate();
	}
	
}
