/*
 * Draws a polygraph instrument: scrolling paper with an ink trace, a background bitmap over them,
 * an on/off switch, a power indicator and a rotating needle, all from BitmapCache. onMeasure
 * derives scale factors from the measured size and the polygraph bitmap, and computeLayout turns
 * them into pixel positions and creates the trace buffer, so measuring has to happen before the
 * first draw or tick. A touch near the switch toggles power and notifies the listener. While
 * powered, onTick advances the paper, picks a random needle angle for the current level, flips the
 * sweep direction and appends the needle tip's horizontal offset to the trace ring buffer, which
 * drawTrace draws as a polyline.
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

import java.util.Random;

/**
 * Componente personalizado para el poligrafo
 * 
 * 
 */
public class PoligrafoView extends View implements TickListener {

	public static final int INK_COLOR = Color.parseColor("#FF1E185F");
	
	/**
	 * onTick keeps this below paperStep; setOffsetPapel can set any value.
	 */
	private float paperOffset = 0F; //desplazamiento papel
	private float needleAngle = 0F; //angulo aguja
	private float elongation; //elongacion del trazo
	private int level; //nivel medido
	Paint guidePaint;
	
	Paint circlePaint;
	
	PoligrafoEventListener listener;
	
	long tickCount;
	
	Random random;
	
	/**
	 * Maps a pointer id to the position of the single tracked finger; size 0 means no finger is
	 * tracked.
	 */
	private SparseArray<PointF> activeTouches;

	Paint tracePaint;
	FloatRingBuffer trace;
	
	private boolean powered;

	
	private Context context;
	int viewWidth, viewHeight, bitmapWidth, 
		bitmapHeight, measuredWidth, measuredHeight; //dibujo mapa bits
	/**
	 * scaleX and scaleY include the density factor, and every drawing formula divides it out
	 * again.
	 */
	float aspectRatio, density, scaleX, scaleY;
	
	int originX, originY, 
		paperLeft, paperTop, paperRight, paperBottom,
		paperStep, switchX, switchY, needleLength,
		circleX, circleY, circleRadius;
	

	int activePointerId;
	
	private String statusText = "";	
	
	/**
	 * Either 1 or -1; flipped after each update, so consecutive needle angles fall on alternate
	 * sides.
	 */
	private int sweepDirection = 1; //direccion del barrido

	public PoligrafoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		random = new Random();
		tickCount = 0;
		powered = false;
		initPaints();
	}

	/**
	 * Drawing order matters: paper and trace first, then the background bitmap on top of them,
	 * then the switch sprite, the power circle and the needle. The background therefore needs
	 * transparent areas for the paper to show through.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawPaper(canvas);		
		drawTrace(canvas);
		drawBackground(canvas);

		drawSwitch(canvas, switchX, switchY);
		drawPowerCircle(canvas);

		drawNeedle(canvas, needleAngle);		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		statusText ="onMeasure";
		Log.d("PoligrafoView", statusText);
		
		// Takes the spec sizes directly, whatever the measure mode.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		measuredWidth = viewWidth;
		measuredHeight = viewHeight;

		if (BitmapCache.getPolygraphBitmap(context, measuredWidth,
				measuredHeight) != null) {
			bitmapWidth = BitmapCache
					.getPolygraphBitmap(context, measuredWidth,
							measuredHeight).getWidth();
			bitmapHeight = BitmapCache.getPolygraphBitmap(context, measuredWidth,
					measuredHeight).getHeight();
			aspectRatio = (float) bitmapWidth / bitmapHeight;
		}

		// With no bitmap, or in the layout editor, both scales fall back to 1, and bitmapWidth and
		// bitmapHeight keep their previous values, which start at 0.
		if (isInEditMode()
				|| BitmapCache.getPolygraphBitmap(context, measuredWidth,
						measuredHeight) == null) {
			scaleX = 1;
			scaleY = 1;
		} else {
			// Because density is later divided out, the effective factor is view size over bitmap
			// size. Example: a 430-pixel bitmap in an 860-pixel view at density 2 gives scaleX 4,
			// and width * 4 / 2 draws sprites at twice their bitmap size.
			scaleX = ((float) measuredWidth / BitmapCache
					.getPolygraphBitmap(context, measuredWidth,
							measuredHeight).getWidth()) * density;
			scaleY = ((float) measuredHeight / BitmapCache
					.getPolygraphBitmap(context, measuredWidth,
							measuredHeight).getHeight()) * density;

		}
		
		statusText = "escalaX=" + scaleX + " , escalaY=" + scaleY;

		computeLayout();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		PointF point;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the first finger down is tracked. A touch within three needle lengths of the
			// switch toggles power and notifies the listener either way.
			if (activeTouches.size() == 0) {
				activePointerId = pointerId;
				point = new PointF();
				point.x = event.getX(pointerIndex);
				point.y = event.getY(pointerIndex);
				activeTouches.put(pointerId, point);
				
				if (isTouchOnSwitch(point.x, point.y)) {
					if (powered == false) {
						powerOn();
						if (listener != null){
							listener.onCustomEvent();
						}
					} else {
						powerOff();
						if (listener != null){
							listener.onCustomEvent();
						}
					}
				}
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only lifting the tracked pointer, or a cancel, which ends every pointer, frees the slot
			// for the next touch.
			if (pointerId == activePointerId || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				activeTouches.remove(activePointerId);
			}
			invalidate();
			return true;
        // Moves fall through to the position update below instead of returning early.
        case MotionEvent.ACTION_MOVE:
            break;
		default:
			invalidate();
			return true;
		}

		// Actualiza la posicion de los punteros registrados
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			point = activeTouches.get(event.getPointerId(i));
			if (point != null) {
				point.x = event.getX(i);
				point.y = event.getY(i);
			}
		}
		
		invalidate();
		return true;
	}
	
	void drawBackground(Canvas canvas) {
		if (canvas != null
				&& BitmapCache.getPolygraphBitmap(context,
						measuredWidth, measuredHeight) != null) {
			canvas.drawBitmap(BitmapCache.getPolygraphBitmap(
					context, measuredWidth, measuredHeight), null,
					new Rect(0, 0, measuredWidth, measuredHeight), null);
		}
	}

	

	private void initPaints() {
		activeTouches = new SparseArray<PointF>();
		int freeColor = Color.argb(127, 255, 0, 255);
		// densidad escalada de la pantalla
		density = getResources().getDisplayMetrics().scaledDensity;

		guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		guidePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		guidePaint.setColor(Color.BLUE);
		guidePaint.setStrokeWidth(1.0f);
		
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setColor(Color.RED);
		circlePaint.setStrokeWidth(1.0f);
		circlePaint.setAlpha(120);		
		
		tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tracePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tracePaint.setColor(INK_COLOR);
		tracePaint.setStrokeWidth(2.0f * density);
		tracePaint.setAlpha(120);		
	}

	private boolean isTouchOnSwitch(float x, float y) {

		float maxDistance = 3 * needleLength;
		// Compares squared distances, which avoids a square root. Example: needleLength 80 gives a
		// hit radius of 240 pixels around the switch centre.
		return (Math.pow(x - switchX, 2) + Math.pow(y - switchY, 2)) <= (Math
				.pow(maxDistance, 2));
	}

	/**
	 * Enciende el poligrafo
	 */
	private void powerOn() {
		powered = true;
		statusText = "encendido=" + powered;

		vibrate(15);
		invalidate(); // forzamos el dibujado de la vista
	}

	/**
	 * Apaga el poligrafo
	 */
	private void powerOff() {
		powered = false;
		statusText = "encendido=" + powered;

		vibrate(15);
		invalidate(); // forzamos el dibujado de la vista
	}

	private void vibrate(int miliSeconds) {
		Vibrator vibrator;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(miliSeconds);

	}

	void randomizeNeedleAngle() {
		float minAngle = 0.00f, maxAngle = 0.00f;

		// Higher levels give wider ranges; level 0 keeps the needle at 0, and any value above 4,
		// or below 0, uses 8 to 50 degrees.
		if (level == 0) {
			minAngle = 0.00f;
			maxAngle = 0.00f;
		} else {

			if (level == 1) {
				minAngle = 0.00f;
				maxAngle = 2.00f;
			} else {
				if (level == 2) {
					minAngle = 0.00f;
					maxAngle = 8.00f;
				} else {
					if (level == 3) {
						minAngle = 2.00f;
						maxAngle = 20.00f;
					} else {

						if (level == 4) {
							minAngle = 4.00f;
							maxAngle = 30.00f;
						} else {
							minAngle = 8.00f;
							maxAngle = 50.00f;
						}
					}
				}
			}
		}

		// nextFloat lies in [0, 1), so the angle lies in [min, max) before the sign is applied.
		// Example: level 3, nextFloat 0.5 and sweepDirection -1 give (2 + 18 * 0.5) * -1 = -11
		// degrees.
		needleAngle = (minAngle + (maxAngle - minAngle) * random.nextFloat())
				* sweepDirection;
	}

	/**
	 * Places each part at a fixed fraction of the measured size; paperBottom's factor exceeds 1,
	 * so the paper rectangle reaches below the view.
	 */
	void computeLayout() {
		// Posiciones relativas al tamaño medido de la vista
		paperLeft = (int) (measuredWidth * 0.009302326f);
		paperTop = (int) (measuredHeight * 0.11812298f);
		paperRight = (int) (measuredWidth * 0.81627905f);
		paperBottom = (int) (measuredHeight * 1.0355988f);
		// Scaled from the polygraph bitmap height, so it is 0 until a polygraph bitmap has been
		// measured.
		paperStep = (int) (0.100323625f * bitmapHeight * scaleY / density);

		originX = (int) (measuredWidth * 0.45813954f);
		originY = (int) (measuredHeight * 0.21035598f);

		switchX = (int) (measuredWidth * 0.7023256f);
		switchY = (int) (measuredHeight * 0.14724919f);

		needleLength = (int) (measuredWidth * 0.093023255f);
		
		circleX = (int) (measuredWidth * 0.60232556f);
		circleY = (int) (measuredHeight * 0.090614885f);

		circleRadius = (int) (measuredWidth * 0.041860465f);

		// Samples are paperStep / 10 apart vertically, so the count is how many fit on the paper,
		// capped at 1000. Example: paperStep 60 and a 600-pixel span give 600 / 6 = 100 samples.
		int pointCount = Math.min(
				(int) ((paperBottom - paperTop) / (paperStep / 10.0f)), 1000);

		statusText = "Nº muestras=" + pointCount;

		// Created only on the first layout; later re-measures keep the original capacity even if
		// the size changes.
		if (trace == null) {
			trace = new FloatRingBuffer(pointCount);
		}
		
		
	}

	/**
	 * 0.18122977 of the scaled bitmap height is the needle's length below its pivot, the same
	 * value drawNeedle uses, and rotating a point at (0, L) by the angle moves it to x = -L
	 * sin(angle). Example: 30 degrees with L = 100 gives -50.
	 */
	public float computeElongation(float angle) {
		// Desplazamiento horizontal de la punta de la aguja segun el angulo
		return (float) (-Math.sin(toRadians(angle)) * 0.18122977f * (float) bitmapHeight
				* scaleY / density);
	}

	void drawTrace(Canvas canvas) {
		int x_origin = originX;
		// The trace starts a fixed distance below the needle pivot, and sample p is drawn p *
		// paperStep / 10 lower.
		int y_origin = (int) (originY + (0.14498381f * bitmapHeight) * scaleY
				/ density);

		float[] elongations;
		elongations = trace.snapshot();

		// Joins neighbouring samples with lines, so fewer than two samples draw nothing; relies on
		// trace having been created by computeLayout.
		for (int p = 0; p < elongations.length - 1; p++) {
			int x0 = (int) (x_origin + elongations[p]);
			int y0 = (int) (y_origin + p * paperStep / 10.0f);
			int x1 = (int) (x_origin + elongations[p + 1]);
			int y1 = (int) (y_origin + (p + 1) * paperStep / 10.0f);
			canvas.drawLine(x0, y0, x1, y1, tracePaint);

		}
	}
	
	public void onDestroy() {		
		statusText = "onDestroy";
		Log.d("PoligrafoView", statusText);
	}
	public void onPause() {
		statusText = "onPause";
		Log.d("PoligrafoView", statusText);
	}
	public void onResume() {
		statusText = "onResume";
		Log.d("PoligrafoView", statusText);

	}
	public float getAnguloAguja() {
		return needleAngle;
	}
	public int getNivelMedido() {
		return level;
	}

	public float getOffsetPapel() {
		return paperOffset;
	}
	public boolean isPowered() {
		return powered;
	}
	
	@Override
	public void onTick(long elapsedMillis) {
		tickCount++;
		// Updates run only once every divider ticks, with divider taken from
		// FrameTimer.toFrameCount(150); ticks are still counted while the power is off.
		int divider = FrameTimer.toFrameCount(150);
		if ((tickCount % divider) == 0
				&& powered == true) {
			// Advances the paper by a tenth of paperStep and wraps it, so with paperStep 60 the
			// offset goes 6, 12, up to 54, then back to 0.
			paperOffset = (paperOffset + paperStep / 10.0f) % paperStep;
			// Uses the current sweepDirection, which is flipped only afterwards, ready for the
			// next update.
			randomizeNeedleAngle();
			sweepDirection *= -1;

			elongation = computeElongation(needleAngle);

			trace.add(elongation);

			statusText = "elongacion=" + elongation;
			// postInvalidate, unlike invalidate, may be called from a thread other than the UI
			// thread.
			postInvalidate();
		}
	}
	void drawPaper(Canvas canvas) {
		canvas.save();
		// Shifting the canvas down by paperOffset moves the whole paper bitmap, and save/restore
		// limits the shift to this one drawing.
		canvas.translate(0, paperOffset);
		if (canvas != null
				&& BitmapCache.getPaperBitmap(context) != null) {
			canvas.drawBitmap(BitmapCache.getPaperBitmap(context), null,
					new Rect(paperLeft, paperTop, paperRight, paperBottom),
					null);

		}
		canvas.restore();
	}
	public static float toRadians(float degrees) {
		// Example: 90 degrees gives π / 2.
		return (float) ((degrees / 180f) * Math.PI);
	}

	void drawNeedle(Canvas canvas, float angleDegrees) {

		// save canvas transform
		canvas.save();
		// Rotation is about originX, originY, the needle pivot; the bitmap is centred horizontally
		// on it and spans from 0.05 above to 0.18 below it, in scaled bitmap heights.
		canvas.translate(originX, originY);
		canvas.rotate(angleDegrees);
		if (canvas != null
				&& BitmapCache.getNeedleBitmap(context) != null) {
			canvas.drawBitmap(BitmapCache.getNeedleBitmap(context), null,
					new Rect(0
							- (int) (BitmapCache.getNeedleBitmap(context).getWidth()
									* scaleX / density / 2), 0
							- (int) ((0.050161812f * bitmapHeight) * scaleY / density),
					(int) (BitmapCache.getNeedleBitmap(context).getWidth()
							* scaleX / density / 2),
					(int) ((0.18122977f * bitmapHeight)
							* scaleY / density)),
					null);

		}

		// restore canvas transform
		canvas.restore();
	}
	void drawPowerCircle(Canvas canvas) {
		if (powered==true) {
			// The red, half-transparent circle is drawn only while the power is on.
			canvas.drawCircle(circleX, circleY, circleRadius, circlePaint);
		}
	}
	
	void drawSwitch(Canvas canvas, int centerX, int centerY) {
		// Centres the on or off sprite on (centerX, centerY), scaled the same way as the needle.
		if (powered) {
			if (BitmapCache.getSwitchOnBitmap(context) != null) {
				canvas.drawBitmap(BitmapCache
						.getSwitchOnBitmap(context), null, new Rect(
						centerX
								- (int) (BitmapCache
										.getSwitchOnBitmap(context)
										.getWidth() * scaleX / density / 2),
						centerY
								- (int) (BitmapCache
										.getSwitchOnBitmap(context)
										.getHeight() * scaleY / density / 2),
						centerX
								+ (int) (BitmapCache
										.getSwitchOnBitmap(context)
										.getWidth() * scaleX / density / 2),
						centerY
								+ (int) (BitmapCache
										.getSwitchOnBitmap(context)
										.getHeight() * scaleY / density / 2)),
						null);
			}
		} else {
			if (BitmapCache.getSwitchOffBitmap(context) != null) {
				canvas.drawBitmap(BitmapCache
						.getSwitchOffBitmap(context), null, new Rect(
						centerX
								- (int) (BitmapCache
										.getSwitchOffBitmap(context)
										.getWidth() * scaleX / density / 2),
						centerY
								- (int) (BitmapCache
										.getSwitchOffBitmap(context)
										.getHeight() * scaleY / density / 2),
						centerX
								+ (int) (BitmapCache
										.getSwitchOffBitmap(context)
										.getWidth() * scaleX / density / 2),
						centerY
								+ (int) (BitmapCache
										.getSwitchOffBitmap(context)
										.getHeight() * scaleY / density / 2)),
						null);
			}
		}
	}
	public void setEncendido(boolean encendido) {
		// Does not invalidate, unlike the angle and offset setters, so the switch sprite changes
		// only on the next draw.
		this.powered = encendido;
	}

	public void setNivelMedido(int nivelmedido) {
		// Takes effect at the next randomizeNeedleAngle call.
		this.level = nivelmedido;
	}
	public void setAnguloAguja(float anguloaguja) {
		this.needleAngle = anguloaguja;
		invalidate();

	}
	public void setOnCustomEventListener(PoligrafoEventListener eventListener) {
		this.listener = eventListener;
	}

	public void setOffsetPapel(float offsetpapel) {
		this.paperOffset = offsetpapel;
		invalidate();
	}

}
