/*
 * Draws a panel bitmap with two roller bitmaps that turn while the view is on, plus a translucent
 * window rectangle and a red knob circle shown only when on. A first finger landing within twice
 * the knob radius flips enabled through turnOn or turnOff and then calls the RefreshCallback.
 * While on, onTick advances the rollers every FrameTimer.toFrameCount(40) ticks, the left at 0.18
 * and the right at 0.10 turns per second, and requests a redraw. onMeasure fits the view to the
 * bitmap's aspect ratio and sets its measured size, and computeLayout places rollers, knob and
 * window as fractions of that size.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class MagnetophoneView extends View implements TickListener {

	private Context context;
	private boolean enabled;
	
	RefreshCallback eventListener;
	public final static int highlightColor = Color.parseColor( "#FFF7EF05"  );
	/**
	 * Maps a pointer id to its last PointF; only a down with the map empty adds one, so it holds
	 * at most the active pointer.
	 */
	private SparseArray touchPoints;
	
	int bitmapWidth, bitmapHeight;
	float aspectRatio;
	float scaledDensity, scaleX, scaleY;
	int measuredWidth, measuredHeight,drawWidth, drawHeight;

	int leftRollerX;
	int leftRollerY;
	int rightRollerX;
	int rightRollerY;
	int knobX;
	int knobY;
	int knobRadius;
	int windowLeft, windowTop, windowRight, windowBottom;
	Paint blueStrokePaint,windowPaint,knobPaint;
	int activePointerId;
	
	/**
	 * Counts every tick, on or off, and paces the roller steps.
	 */
	long tickCount;
	private String statusMessage="";
	
	/**
	 * Roller angles in degrees; forward steps keep them below 360.
	 */
	private float leftRollerAngle=0;
	private float rightRollerAngle=0;
	
	
	
	private void vibrate(int millis) 
	{
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(millis);
	}

	/**
	 * Hit test on a circle twice the drawn knob radius, done in squared distance; knobRadius 16
	 * accepts touches up to 32 px from the centre.
	 */
	private boolean isInsideKnob(float x, float y)
	{
		float hitRadiusFactor=2.0f;
		
		if (Math.pow(x-knobX,2)+Math.pow(y-knobY,2)<=Math.pow(hitRadiusFactor*knobRadius,2))
			return true;
		else
			return false;
	}

	public MagnetophoneView(Context context, AttributeSet attrs)
	{	
		
		super(context,attrs);
		this.context = context;
		tickCount=0L;
		enabled=false;
		
		initPaints();
		
	}
	
	
	private void initPaints() 
	{
		touchPoints = new SparseArray();
		int c = Color.argb(127, 255, 0, 255);
		scaledDensity= getResources().getDisplayMetrics().scaledDensity;
		
		blueStrokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		blueStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		blueStrokePaint.setColor(Color.BLUE);
		blueStrokePaint.setStrokeWidth(1);
		
		windowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		windowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		windowPaint.setColor(highlightColor);
		windowPaint.setStrokeWidth(1);
		// Window alpha 70 and knob alpha 120 of 255 let the panel show through both.
		windowPaint.setAlpha(70);
		
		knobPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		knobPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		knobPaint.setColor(Color.RED);
		knobPaint.setStrokeWidth(1);
		knobPaint.setAlpha(120);
		
		
		// Starting ratio, used by the first measure until the panel bitmap's own ratio replaces
		// it.
		aspectRatio= 0.776699f;

	}
	
	
	/**
	 * A 15 ms pulse and a redraw; the RefreshCallback is called by the touch handler, not here.
	 */
	private void turnOn() 
	{
		enabled = true;
			
		statusMessage="encendido="+enabled;
		Log.d("MagnetophoneView", statusMessage);
		
		vibrate(15);
		invalidate();
		
		
	}


	private void turnOff()
	{
		
		enabled = false;

		statusMessage="encendido="+enabled;
		Log.d("MagnetophoneView", statusMessage);
		
		vibrate(15);
		invalidate();
	}

	/**
	 * Adds 360 * turnsPerSecond * tickMS / 1000 degrees, then keeps the remainder below 360; 0.18
	 * and 40 ms give 2.592 degrees a step, and 361 becomes 1.
	 */
	float advanceAngle ( float currentAngle, float turnsPerSecond, float tickMS )
	{
		float newAngle = currentAngle + ( 360f * turnsPerSecond * tickMS ) / 1000f;
		// Truncation is toward zero, so 725 gives 5 and a negative angle such as -370 gives -10.
		newAngle = newAngle - (int)( newAngle/360f ) * 360f;
		return newAngle;
	}

	@Override
	public void onTick(long elapsedMillis) 
	{
		tickCount++;
		// The count must be at least 1, since % by zero throws; the steps below assume 40 ms each
		// and ignore elapsedMillis.
		int ticksFor40ms = FrameTimer.toFrameCount(40);
		// Because tickCount keeps counting while off, the first step after switching on can come
		// after fewer than the full count of ticks.
		if( ( tickCount % ticksFor40ms == 0 ) && ( enabled ) )
		{

			leftRollerAngle = advanceAngle( leftRollerAngle, 0.18f, 40 );
			rightRollerAngle = advanceAngle( rightRollerAngle, 0.10f, 40 );
			statusMessage="anguloRotacionRodilloIzq="+leftRollerAngle+" , anguloRotacionRodilloDcha="+rightRollerAngle;			
			postInvalidate();
		}
		
	}

	
	void drawBackground(Canvas canvas)
	{
		if(canvas !=null) 
		{
			if(BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight) !=null) 
				canvas.drawBitmap(BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight), null, new Rect(0,0, drawWidth, drawHeight), null);
		}
	}
	

	/**
	 * Translating and then rotating turns the bitmap about its own centre at (x, y); save and
	 * restore keep that transform away from later draws.
	 */
	void drawRoller(Canvas canvas, int x, int y, float angle)
	{
		
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate( angle);
		// The half-sizes reduce to bitmap size times the panel's drawn-to-bitmap ratio, so the
		// roller scales with the panel: a panel 320 wide drawn at 480 turns a 100 px roller into a
		// box from -75 to 75.
		if(BitmapCache.getRollerBitmap(context) !=null) 
			canvas.drawBitmap(BitmapCache.getRollerBitmap(context),null,new Rect(0-(int)(BitmapCache.getRollerBitmap(context).getWidth()* scaleX/scaledDensity/2),0-(int)(BitmapCache.getRollerBitmap(context).getHeight()* scaleY/scaledDensity/2),(int)(BitmapCache.getRollerBitmap(context).getWidth()* scaleX/scaledDensity/2),(int)(BitmapCache.getRollerBitmap(context).getHeight()* scaleY/scaledDensity/2)),null);
		canvas.restore();
	}
	
	
	public boolean isEncendido() {
		
		return enabled;
	}

	/**
	 * The rollers share one height and mirror each other across the middle; the knob radius is 5%
	 * of the width.
	 */
	void computeLayout()
	{
		leftRollerX=(int)(drawWidth*0.25625f);
		leftRollerY=(int)(drawHeight*0.22653721682847896440129449838188f);
		rightRollerX=(int)(drawWidth*0.74375f);
		rightRollerY=(int)(drawHeight*0.22653721682847896440129449838188f);
		knobX=(int)(drawWidth*0.750f);
		knobY=(int)(drawHeight*0.46763754045307443365695792880259f);
		knobRadius=(int)(drawWidth*0.05f);
		windowLeft=(int)(drawWidth*0.57500f);
		windowTop=(int)(drawHeight*0.63915857605177993527508090614887f);
		windowRight=(int)(drawWidth*0.74375f);
		windowBottom=(int)(drawHeight*0.70873786407766990291262135922330f);
	}

	void drawWindow(Canvas canvas) 
	{
		if (enabled) {
			canvas.drawRect(windowLeft, windowTop, windowRight, windowBottom, windowPaint);
		}
	}
	
	
	/**
	 * This hook and onPause and onDestroy only record and log a message; they neither start nor
	 * stop the rollers.
	 */
	public void onResume() 
	{
		statusMessage="onResume";
		Log.d("MagnetophoneView", statusMessage);
		 
	}
	
	void drawKnob(Canvas canvas) 
	{
		if (enabled) {
			canvas.drawCircle( knobX, knobY, knobRadius, knobPaint);
		}
	}
		
	public void onPause() 
	{
		statusMessage="onPause";
		Log.d("MagnetophoneView", statusMessage);
		
	}
	    
	public void onDestroy() 
	{
	    
		statusMessage="onDestroy";
		Log.d("MagnetophoneView", statusMessage);
	   
	}

	 public float getAnguloRotacion()
	 {
		return leftRollerAngle;
		
	 }

	
	/**
	 * Back to front: panel, then window and knob, then both rollers on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{

		drawBackground(canvas);
		drawWindow(canvas);
		drawKnob(canvas);
		drawRoller(canvas, leftRollerX, leftRollerY, leftRollerAngle);
		drawRoller(canvas, rightRollerX, rightRollerY, rightRollerAngle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight =  MeasureSpec.getSize(heightMeasureSpec); 
		
		drawHeight=measuredHeight;
					
		// Height-first fit with the current ratio; when it is too wide, the width limits the size
		// instead.
		drawWidth=(int)(drawHeight*aspectRatio);
		if(drawWidth>measuredWidth)
		{
			drawWidth=measuredWidth;
			drawHeight=(int)(drawWidth/aspectRatio);
		}
		// The fitted box, not the raw spec size, becomes this view's size.
		this.setMeasuredDimension(drawWidth, drawHeight);
		
		if(BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight) !=null) 
		{
			bitmapWidth=BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight).getWidth();
			bitmapHeight=BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight).getHeight();
			// The bitmap's ratio replaces the starting one and applies from the next measure on.
			aspectRatio=(float)bitmapWidth/bitmapHeight;
		} 
		
	    // scaleX and scaleY include scaledDensity, which drawRoller divides back out; they stay 0
	    // until the bitmap is available.
	    if(BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight) !=null) 
	    {
		  scaleX=(float)drawWidth/BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight).getWidth()* scaledDensity;
		  scaleY=(float)drawHeight/BitmapCache.getMagnetophoneBitmap(context, drawWidth, drawHeight).getHeight()* scaledDensity;
	    }
		statusMessage="escalaX="+scaleX+" , escalaY="+scaleY;
						
		computeLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int actionIndex = event.getActionIndex();
		int pointerId = event.getPointerId( actionIndex );
	    	
		switch( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:	            
				// Only a down with nothing tracked is handled; extra fingers are ignored.
				boolean first = touchPoints.size() == 0;
				if (first)
				{
					activePointerId = pointerId;
	            		
					PointF p = new PointF();
					p.x = event.getX( actionIndex );
					p.y = event.getY( actionIndex );
					Log.d("MagnetophoneView",  "x="+p.x+",y="+p.y );
					touchPoints.put( pointerId, p );	            		

					// Each press on the knob flips the power state, and the callback runs after
					// the change either way.
					if (isInsideKnob(p.x, p.y))	            		
					{
						if(enabled == false)	   
						{
							turnOn();
							if(eventListener!=null)
								eventListener.refresh();
						}

						else							
						{
							turnOff();
							if(eventListener!=null)
								eventListener.refresh();
						}
	           			
	           			
					}           		           		

				}
				break;           

			// Only updates tracked positions; moving never changes the power state.
			case MotionEvent.ACTION_MOVE:
				int pointerCount = event.getPointerCount();
				for ( int index=0; index<pointerCount; index++ )
				{
					int id = event.getPointerId( index );
					PointF p = (PointF) touchPoints.get( id );	        
					if (p != null)
					{
						p.x = event.getX( index );
						p.y = event.getY( index );
					}
				}
				break;
	        
	        
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only the tracked finger's release, or a cancel, which ends every finger, clears
				// tracking, letting the next down toggle again.
				if ( pointerId == activePointerId || event.getActionMasked() == MotionEvent.ACTION_CANCEL ) 
				{	            		
					touchPoints.remove( activePointerId );
				}
				break;

			// Other actions, such as hover, are consumed without changing state.
			default: 
				invalidate();
				return true;
		}
		invalidate();
		return true;
	}






	/**
	 * Sets only the left roller; the right roller keeps its angle.
	 */
	public void setAnguloRotacion(float anguloRotacion) {
		leftRollerAngle=anguloRotacion;							
		invalidate();
		
	}

	/**
	 * Requests no redraw, so the window, knob and roller motion follow on the next invalidate or
	 * tick.
	 */
	public void setEncendido(boolean encendido) {
		this.enabled=encendido;
	}


	public void setOnCustomEventListener(RefreshCallback eventListener) 
	{
		
		this.eventListener=eventListener;
	}
	
}
