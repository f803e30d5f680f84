/*
 * Draws an indicator lamp: a filled circle in ledColor when on or offColor when off, a translucent
 * white oval highlight near its top, and a shared bitmap drawn over both. onMeasure fits a box
 * with the bitmap's aspect ratio into the measured size, and computeSizes places the circle in
 * that box. setColorLED and setEncendido change the state and request a redraw.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LedIndicatorView extends View
{
	
	public final static int offColor = Color.parseColor("#FFADADAD");
	private int ledColor;
	private int defaultColor = Color.parseColor("#FFE62525");
	private boolean defaultOn = false;
	private boolean on;
	
	/**
	 * Decoded once and shared by every instance; initPaints fills it, and onMeasure reads its
	 * size.
	 */
	static Bitmap ledBitmap = null;
	private Context context;
	
	int centerX, centerY;
	float radius;
	
	int bitmapWidth, bitmapHeight;
	float bitmapAspect;
	float scaledDensity;
	float scaleX, scaleY;
	int measuredWidth, measuredHeight,drawWidth, drawHeight;
	Paint ledPaint, highlightPaint;
	String statusMessage="";
	
	
	public LedIndicatorView(Context context, AttributeSet attrs)
	{	
		super(context,attrs);
		
		this.context = context;
		
		
		// ledColor is the on colour and ledOn the initial on state.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LEDIndicatorView, 0, 0);
					
		ledColor = attributes.getColor(R.styleable.LEDIndicatorView_ledColor, defaultColor);
		on= attributes.getBoolean(R.styleable.LEDIndicatorView_ledOn, defaultOn);
	
		attributes.recycle();
		
		initPaints();
	}
	

	private void initPaints() 
	{
		// Stored for onMeasure, which multiplies the scale values by it.
		scaledDensity= getResources().getDisplayMetrics().scaledDensity;
		
		ledPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		ledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		ledPaint.setColor(ledColor);
		ledPaint.setStrokeWidth(1);
		
		highlightPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setStrokeWidth(1);
		// Alpha 70 of 255 lets the lamp colour show through the highlight.
		highlightPaint.setAlpha(70);
		
		
		
		if(ledBitmap==null)
			ledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.led_indicator);
		
		if(ledBitmap !=null)
		{
			bitmapWidth=ledBitmap.getWidth();
			bitmapHeight=ledBitmap.getHeight();
			bitmapAspect=(float)bitmapWidth/bitmapHeight;
		} 
	}
	
	
	/**
	 * Centre and radius come from the fitted box; radius follows width only, and drawWidth 102
	 * gives a centre near 52 and a radius near 42.
	 */
	void computeSizes()
	{
		
		
		centerX=(int)(drawWidth*0.50980392156862745098039215686275f);
		centerY=(int)(drawHeight*0.50980392156862745098039215686275f);
		radius=(int)(drawWidth*0.41176470588235294117647058823529f);
		
	}
	
	void drawBackground(Canvas canvas)
	{
		
		if(canvas !=null) 
			canvas.drawBitmap(ledBitmap,null,new Rect(0,0, drawWidth, drawHeight), null);
	}
	
	void drawLed(Canvas canvas)
	{
		// The colour is chosen on every draw, so on and ledColor changes need only a redraw.
		if(on)
			ledPaint.setColor(ledColor);
		else
			ledPaint.setColor(offColor);
			
		// The highlight is 1.2 radii wide and 0.6 tall, centred half a radius above the lamp's
		// centre; radius 42 gives about 50 by 25.
		float highlightWidth=radius*0.6f*2;
		float highlightHeight=radius*0.3f*2;
		
		float left=centerX-highlightWidth/2;
		float right=centerX+highlightWidth/2;
		float top=centerY-radius/2- highlightHeight/2;
		float bottom=centerY-radius/2+ highlightHeight/2;
		
		canvas.drawCircle(centerX, centerY, radius, ledPaint);
		
		RectF highlightRect=new RectF(left,top, right, bottom);		
		canvas.drawOval(highlightRect, highlightPaint);
	}

	
	
	public int getColorLED() {
		return ledColor;
	}

	
	
	/**
	 * The bitmap is drawn after the lamp, so the lamp shows only through its transparent parts.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawLed(canvas);
		drawBackground(canvas);
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight =  MeasureSpec.getSize(heightMeasureSpec); 
		
		// Height-first fit: measured 200x100 with aspect 0.8 gives 80x100, while 50x100 would need
		// 80 wide, so it becomes 50x62.
		drawHeight=measuredHeight;
					
		drawWidth=(int)(drawHeight*bitmapAspect);
		if(drawWidth>measuredWidth)
		{
			drawWidth=measuredWidth;
			drawHeight=(int)(drawWidth/bitmapAspect);
		} 
		scaleX=(float)drawWidth/ledBitmap.getWidth()* scaledDensity;
		scaleY=(float)drawHeight/ledBitmap.getHeight()* scaledDensity;
		
		statusMessage="escalaX="+scaleX+" , escalaY="+scaleY;
						
		computeSizes();
	}
	/**
	 * drawLed reads ledColor on each draw, so the new colour shows after this redraw.
	 */
	public void setColorLED(int color) {
		this.ledColor = color;
		postInvalidate();
	}
	
	public void setEncendido(boolean on) {
		this.on = on;
		postInvalidate();
	}
}
