/*
 * Draws an animated polygraph: paper, ink trace, background frame, power button, ring and needle.
 * onMeasure derives scale factors from the background bitmap, and computeLayout turns the view
 * size into fixed positions and creates the sample buffer once. While powered, each qualifying
 * onTick scrolls the paper and picks a new random needle angle, whose sign alternates and whose
 * range is set by measuredLevel. It converts that angle into a horizontal elongation, appends it
 * to the buffer and requests a redraw. A touch near the button toggles power, vibrates and
 * notifies the listener.
 */
package com.cyredor.ghostsandspirits;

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

import java.util.Random;

public class PoligrafoView extends View implements TickListener {

	public static final int inkColor = Color.parseColor("#FF1E185F");
	OnCustomEventListener listener;
	private SparseArray<PointF> touchPoints;
	private Context context;
	private String statusText="";
	Paint debugPaint;
	long tickCount;
	Paint ringPaint;
	float density;
	float scaleX;
	float scaleY;
	int activePointerId;
	int viewWidth;
	int viewHeight;

	
	//para el dibujo del path
	int sampleStep;
	Paint tracePaint;
	SampleBuffer samples;
	private float elongation;
	private boolean powered;
	int layoutWidth;
	int layoutHeight;
	int bitmapWidth;
	int bitmapHeight;
	float bitmapAspect;
	
	int paperLeft;
	int paperTop;
	int paperRight;
	int paperBottom;
	int needleX;
	int needleY;
	/**
	 * Kept in the range from 0 up to sampleStep by the modulo in onTick, so the paper image never
	 * drifts further than one step.
	 */
	private float paperOffset=0;
	int buttonX;
	int buttonY;
	int buttonRadius;
	int ringX;
	int ringY;
	int ringRadius;

	/**
	 * Degrees, applied directly by Canvas.rotate, where a positive value turns clockwise on
	 * screen.
	 */
	private float needleAngle=0;
	Random random;

	/**
	 * Either 1 or -1; it is flipped after every sample, so consecutive needle swings fall on
	 * opposite sides.
	 */
	private int direction=1;
	/**
	 * Chooses the angle range in randomizeNeedle; any value other than 0 to 4, negatives included,
	 * gets the widest range.
	 */
	private int measuredLevel;
	
	public void setOnCustomEventListener(OnCustomEventListener eventListener) {
		listener = eventListener;
	}
	
	public interface OnCustomEventListener {
		void onCustomEvent();

	}

	public PoligrafoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		random = new Random();
		tickCount = 0;
		powered=false;
		initPaints();
		

	}

	/**
	 * Only sets the flag: no vibration, redraw or listener call, unlike a touch on the button.
	 */
	public void setEncendido(boolean b) {
		powered=b;
	}

	public boolean isPowered() {
		return powered;
	}	
	
	private void initPaints() {
		touchPoints = new SparseArray<PointF>();
		debugPaint = new Paint();
		int cyanColor = Color.argb(127, 255, 0, 255);

		density = this.getResources().getDisplayMetrics().scaledDensity; //densidad de pixeles

		debugPaint.setAntiAlias(true);
		debugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		debugPaint.setColor(Color.BLUE);
		debugPaint.setStrokeWidth(1.0f);
		
		//red (in the center of the ring)
	    ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		ringPaint.setColor(Color.RED);
		ringPaint.setStrokeWidth(1.0f);
		ringPaint.setAlpha(120);
		
		//trazo de la onda
		tracePaint = new Paint();
		tracePaint.setAntiAlias(true);
		tracePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tracePaint.setColor(inkColor);
		tracePaint.setStrokeWidth(2.0f*density);
		tracePaint.setAlpha(120);
				
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// scaleX and scaleY are the view-to-bitmap ratio times density, and every later use
		// divides by density again. For example, a 1080 px view, a 540 px bitmap and density 3
		// give scaleX 6, so 540*6/3 draws the bitmap 1080 px wide.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		statusText="onMeasure";
		Log.d("PoligrafoView",statusText);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		layoutWidth=viewWidth;
		layoutHeight=viewHeight;
		
		// The bitmap sizes are only refreshed when the background loads, so otherwise they keep
		// their previous values, which start at 0.
		if (ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight)!=null){
			bitmapWidth=ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight).getWidth();
			bitmapHeight=ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight).getHeight();
			bitmapAspect =((float) bitmapWidth)/bitmapHeight;
		}
		
		if (!isInEditMode() && ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight)!=null){
			scaleX = ((float) layoutWidth)/ ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight).getWidth()*density;
			scaleY = ((float) layoutHeight)/ ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight).getHeight()*density;
		}else{//para el diseñador y los casos excepcionales
			scaleX = 1;
			scaleY = 1;
		}

		statusText="escalaX="+scaleX+" , escalaY="+scaleY;
		
		//inicializo el poligrafo
		computeLayout();

	};	

	/**
	 * Positions are fixed fractions of the layout size. For example, with a layout height of 1200,
	 * paperTop is 141 and paperBottom is 1242, so the paper extends below the view.
	 */
	void computeLayout(){
		
		//constantes que uso dentro de la aplicación del modelo del poligrafo
		
		paperLeft=(int) (layoutWidth*0.009302326f); 
		paperTop=(int) (layoutHeight*0.11812298f); //posicion de la primera línea
		paperRight=(int) (layoutWidth*0.81627905f);
		paperBottom=(int) (layoutHeight*1.0355988f); 
		// For example, bitmapHeight 600, scaleY 6 and density 3 give (int)120.39 = 120 px.
		sampleStep=(int) (bitmapHeight*0.100323625f*scaleY/density);
		
		needleX=(int) (layoutWidth*0.45813954f);
		needleY=(int) (layoutHeight*0.21035598f);
		
		buttonX=(int) (layoutWidth*0.7023256f);
		buttonY=(int) (layoutHeight*0.14724919f);
		buttonRadius=(int) (layoutWidth*0.093023255f);
		
		ringX=(int) (layoutWidth*0.60232556f);
		ringY=(int) (layoutHeight*0.090614885f);
		ringRadius=(int) (layoutWidth*0.041860465f);

		//el número de samples es el resultado la altura de papel dividirá entre el paso sampleStep
		int nSamp=(int) ((paperBottom-paperTop)/((float) sampleStep/10));
		
		// Continuing that example, 1101 px of paper divided by 12 px per sample gives 91 samples,
		// well under the cap.
		nSamp=(int) Math.min(nSamp, 1000);//defino un máximo de 1000 samples
		
		statusText="Nº muestras="+nSamp;
		
		// The buffer is created only on the first layout, so a later remeasure keeps its original
		// length.
		if(samples==null){
			samples=new SampleBuffer(nSamp);
		}

	}

	public float getAnguloAguja() {
		return needleAngle;
	}

	public void setAnguloAguja(float valor) {
		needleAngle=valor;
		// invalidate must run on the UI thread, unlike the postInvalidate used in onTick.
		invalidate();
	}

	public float getOffsetPapel() {
		return paperOffset;
	}

	public void setOffsetPapel(float valor) {
		paperOffset=valor;
		invalidate();
	}
	
	/**
	 * The background is drawn after the paper and trace, so it covers them except where it is
	 * transparent; the button, ring and needle go on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		//dibujo el papel
		drawPaper(canvas);

		//dibujo el trazo negro
		drawTrace(canvas);
		
		//dibujo el fondo transparente
		drawBackground(canvas);
		
		drawButton(canvas, buttonX,buttonY);
		drawRing(canvas);
		
		drawNeedle(canvas, needleAngle);

	}
	
	void drawPaper(Canvas canvas){
		
		//translate desplaza el sistema de coordenadas PERO SOLO HASTA EL siguiente restore
		canvas.save();
		// The paper moves down by paperOffset, so it scrolls a tenth of sampleStep per sample and
		// snaps back after about ten samples.
		canvas.translate(0, paperOffset);
		if (canvas!=null && ImageAssets.getPolygraphPaper(context)!=null)canvas.drawBitmap(ImageAssets.getPolygraphPaper(context), null, new Rect(paperLeft,paperTop,paperRight,paperBottom), null);
		canvas.restore();
	}
	
	void drawBackground(Canvas canvas) {

		if (canvas!=null && ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight)!=null)canvas.drawBitmap(ImageAssets.getPolygraphBackground(context, layoutWidth, layoutHeight), null, new Rect(0,0,layoutWidth,layoutHeight), null);

	}

	/**
	 * Each value is a horizontal offset from needleX, and the rows are sampleStep/10 apart, the
	 * same distance the paper moves per sample. With sampleStep 120, value c is drawn at
	 * originY+12c. With fewer than two values nothing is drawn.
	 */
	void drawTrace(Canvas canvas){
		//dibujo el trazo negro
		int originX=needleX;
		int originY=(int)(needleY+bitmapHeight*0.14498381f*scaleY/density);
		float maxNumSamples=10;
		float[] buffer = samples.getValues();
		for (int c=0;c<buffer.length-1;c++){
			canvas.drawLine((int) (originX+buffer[c]),(int)(originY+sampleStep*c/maxNumSamples), (int) (originX+buffer[c+1]),(int)(originY+sampleStep*(c+1)/maxNumSamples), tracePaint);
		}
	}
	
	void drawNeedle(Canvas canvas, float angle) {
		
		int originX=needleX;
		int originY=needleY;
		
		canvas.save();
		//el drawable hay que rotarlo entre su centro y un extremo de la aguja
		canvas.translate(originX, originY);
		canvas.rotate(angle);
		// The rectangle runs down to bitmapHeight*0.18122977*scaleY/density below the pivot, which
		// is the same length computeElongation uses, so the trace lines up with the needle tip.
		if (canvas!=null && ImageAssets.getPolygraphNeedle(context)!=null)canvas.drawBitmap(ImageAssets.getPolygraphNeedle(context), null, new Rect(0-(int) (ImageAssets.getPolygraphNeedle(context).getWidth()*scaleX/density/2), 0-(int) (bitmapHeight*0.050161812f*scaleY/density), (int) (ImageAssets.getPolygraphNeedle(context).getWidth()*scaleX/density/2), (int) (bitmapHeight*0.18122977f*scaleY/density)), null);
		canvas.restore();
	}

	
	/**
	 * Picks the on or off bitmap from powered and centres it on the given point; nothing is drawn
	 * if the bitmap is null.
	 */
	void drawButton(Canvas canvas, int centerX, int centerY) {
			if (powered){
				if (ImageAssets.getPowerOnButton(context) != null) canvas.drawBitmap(ImageAssets.getPowerOnButton(context), null, new Rect(centerX - (int) (ImageAssets.getPowerOnButton(context).getWidth()*scaleX/density/2), centerY-(int) (ImageAssets.getPowerOnButton(context).getHeight()*scaleY/density/2), centerX+(int) (ImageAssets.getPowerOnButton(context).getWidth()*scaleX/density/2), centerY +(int) (ImageAssets.getPowerOnButton(context).getHeight()*scaleY/density/2)), null);
			}else{
				if (ImageAssets.getPowerOffButton(context) != null) canvas.drawBitmap(ImageAssets.getPowerOffButton(context), null, new Rect(centerX - (int) (ImageAssets.getPowerOffButton(context).getWidth()*scaleX/density/2), centerY-(int) (ImageAssets.getPowerOffButton(context).getHeight()*scaleY/density/2), centerX+(int) (ImageAssets.getPowerOffButton(context).getWidth()*scaleX/density/2), centerY +(int) (ImageAssets.getPowerOffButton(context).getHeight()*scaleY/density/2)), null);
			}
	
		}

	void drawRing(Canvas canvas) {
		
		if (powered){
			canvas.drawCircle(ringX, ringY, ringRadius, ringPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	int index = event.getActionIndex();
	    int id = event.getPointerId(index);
	    int eventaction = event.getActionMasked();
	    PointF point;

	    switch (eventaction) {

	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	            // Only the first finger is tracked and tested against the button; extra fingers
	            // never enter touchPoints.
	            if (touchPoints.size() == 0) {
	                // Save the ID of this pointer
	                activePointerId = id;

	                //get the coordinates of the new point
	                point = new PointF();
	                point.x = event.getX(index);
	                point.y = event.getY(index);

	                touchPoints.put(id, point);
	                
	                if (isInsideButton(point.x,point.y)){
	                	if (powered==false){
	                		powerOn();
	                		// The listener is called after the state has changed, so it can read
	                		// the new value through isPowered.
	                		if (listener != null) listener.onCustomEvent();
	                	}else{
	                		powerOff();
	                		if (listener != null) listener.onCustomEvent();
	                	}
	                }
	             }
	            // falls through: the pointer positions are updated as in a move
	            
	        case MotionEvent.ACTION_MOVE:

	            for (int i = 0; i < event.getPointerCount(); i++) {
	                id = event.getPointerId(i);
	                point = touchPoints.get(id);
	                
	                if (point != null) {
	                    point.x = event.getX(i);
	                    point.y = event.getY(i);
	                }
	            }
	            break;  // case MotionEvent.ACTION_MOVE:

	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_CANCEL:
	            // Only the tracked pointer is removed; other pointers were never stored.
	            if (id == activePointerId) {
	                touchPoints.remove(id);
	            }
	            break;
	    }

	    invalidate();
	    // Returning true keeps the whole gesture coming to this view.
	    return true;

	}

	/**
	 * The hit area is a circle three times buttonRadius. For example, with buttonRadius 100, a
	 * touch 200 px right and 200 px down gives 80000, which is no more than 90000, so it counts as
	 * inside.
	 */
	private boolean isInsideButton(float toucX, float touchY) {
		//hago que el tamaño en realidad sea multiplicado del tamaño numérico definido
		float radio3=(float) (buttonRadius *3f);
		return (Math.pow(toucX-buttonX,2)+Math.pow(touchY-buttonY,2) <= Math.pow((double)radio3,2));
	}

	private void powerOn() {
		powered=true;
		statusText="encendido="+powered;
		// The argument is a vibration length in milliseconds, passed through to Vibrator.vibrate.
		vibrate3(15);
		invalidate();
	}

	private void powerOff() {
		powered=false;
		statusText="encendido="+powered;
		vibrate3(15);
		invalidate();
	}

	
	@Override
	public void onTick(long millis) {
		
		tickCount += 1;

		// Work happens only on ticks whose count is a multiple of the value Timing.ticksFor(150)
		// returns.
		int eacho = Timing.ticksFor(150);

		if (tickCount % eacho == 0) {
			
			if (powered){
				paperOffset=(paperOffset+(float)sampleStep/10)%sampleStep;
				
				//la aguja tiembla en cada tick doble
				randomizeNeedle();

				//cambio la direccion del movimiento
				direction=direction*-1;
				
				//finalmente se calcula la posición en base a su posición original y al angulo aleatorio calculado
				
				elongation=computeElongation(needleAngle);
				
				//se añade el valor al sampleBuffer
				samples.add(elongation);
				
				//informo de movimiento
				statusText="elongacion="+elongation;
				
				// postInvalidate is used because onTick may run outside the UI thread.
				postInvalidate(); //better from thread UI and non UI.
			}
		}
	}

	void randomizeNeedle() {
		
		//valores máximos que puede tener el pico del trazo según el modelo y el nivel de medición
		float min=0;
		float max=2;
		if (measuredLevel==0){
			min=0;
			max=0;
		}else if (measuredLevel==1){
			min=0;
			max=2;
		}else if (measuredLevel==2){
			min=0;
			max=8;
		}else if (measuredLevel==3){
			min=2;
			max=20;
		}else if (measuredLevel==4){
			min=4;
			max=30;
		}else {//cualquier venidero
			min=8;
			max=50;
		}
		
		// The magnitude is uniform between min and max, and the sign comes from direction. For
		// example, level 3 with nextFloat 0.5 gives 2+0.5*18 = 11, or -11 when direction is -1.
		needleAngle = (min +(random.nextFloat()*(max-min)))*direction;

	}
	
	public void onResume() {
		statusText="onResume";
		Log.d("PoligrafoView",statusText);
	}

	public void onPause() {
		statusText="onPause";
		Log.d("PoligrafoView",statusText);
	}

	/**
	 * Returns the tip's horizontal displacement, -L*sin(alfa), where L is the needle length drawn
	 * in drawNeedle; a clockwise rotation moves the tip left. For example, 30° with bitmapHeight
	 * 600, scaleY 6 and density 3 gives L ≈ 217.5 and an elongation ≈ -108.7 px.
	 */
	public float computeElongation(float alfa) {
		//e = c * (-sin(alfa))
		return (float) (-Math.sin(toRadians(alfa)) * 0.18122977f * bitmapHeight * scaleY / density);
	}

	public static float toRadians(float deg){
		// For example, 180 becomes π.
		return (float) (deg / 180.0f * Math.PI);
	}	

	private void vibrate3(int intensidad) {
		
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(intensidad);
	}

	public int getNivelMedido() {
		return measuredLevel;
	}
	
	/**
	 * There is no redraw here; the new range applies from the next sample.
	 */
	public void setNivelMedido(int nivel) {
		measuredLevel=nivel;
	}
	
	public void onDestroy() {
		statusText="onDestroy";
		Log.d("PoligrafoView",statusText);
	}

}
