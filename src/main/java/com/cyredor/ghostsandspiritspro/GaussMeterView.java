/*
 * Renders a meter panel: a bitmap, a lit segment for the current level, a red digital readout and
 * left or right arrows. Touch controls its power state, and timer ticks drive its beeps. onMeasure
 * stores the measured size, computeLayout turns it into pixel rectangles, and drawGauge, drawLabel
 * and drawArrows read those rectangles in onDraw. A first finger landing in the touch rectangle
 * calls toggle to switch on; lifting that finger, a cancel, or sliding out of the rectangle
 * switches off through turnOff. onTick fires onBeep at most once per level interval and, when
 * MainFragmentActivity.isFreeEdition() is true, switches off for good once accumulated usage
 * reaches triggerLimit.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class GaussMeterView extends View implements TickListener {
	public final static int greenColor = Color.parseColor("#FF66FF66");
	public final static int lightGreenColor = Color.parseColor("#FF99FF99");
	public final static int yellowColor = Color.parseColor("#FFFFFF33");
	public final static int orangeColor = Color.parseColor("#FFFF9933");
	public final static int redColor = Color.parseColor("#FFFF3333");
	public final static int blueColor = Color.parseColor("#FF5354FF");
	public final static int lightGrayColor = Color.parseColor("#FFCCCCCC");
	public final static int darkGrayColor = Color.parseColor("#FF666666");
	/**
	 * Beep intervals in milliseconds for levels 0 to 5, read only by updateInterval; they are
	 * static and mutable, so a change reaches a view only at its next updateInterval call.
	 */
	public static int level0Interval = 1000;
	public static int level1Interval = 1500;
	public static int level2Interval = 1000;
	public static int level3Interval = 500;
	public static int level4Interval = 250;
	public static int level5Interval = 125;
	private Context context;
	private boolean enabled;
	private int level;
	private static int defaultLevel = 0;
	/**
	 * Maps a pointer id to its last PointF; only a down with the map empty adds an entry, so it
	 * holds at most the primary pointer.
	 */
	private SparseArray touchPoints;

	int tick1X;
	int tick1Y;
	int tick2X;
	int tick2Y;
	int tick3X;
	int tick3Y;
	int tick4X;
	int tick4Y;
	int tick5X;
	int tick5Y;
	int tick6X;

	int level1Left;
	int level1Top;
	int level1Right;
	int level1Bottom;
	int level2Left;
	int level2Top;
	int level2Right;
	int level2Bottom;
	int level3Left;
	int level3Top;
	int level3Right;
	int level3Bottom;
	int level4Left;
	int level4Top;
	int level4Right;
	int level4Bottom;
	int level5Left;
	int level5Top;
	int level5Right;
	int level5Bottom;

	int touchLeft;
	int touchTop;
	int touchRight;
	int touchBottom;
	/**
	 * Id of the finger that started the current press; only its release switches the meter off.
	 */
	int primaryPointerId;

	int labelLeft;
	int labelTop;
	int labelRight;
	int labelBottom;

	int arrowLeftLeft;
	int arrowLeftTop;
	int arrowLeftRight;
	int arrowLeftBottom;

	int arrowRightLeft;
	int arrowRightTop;
	int arrowRightRight;
	int arrowRightBottom;

	static Typeface digitalTypeface;
	/**
	 * Pads the readout to at least three digits: 7 shows as 007, while 1234 stays 1234.
	 */
	static DecimalFormat levelFormat = new DecimalFormat("000");

	private String statusMessage = "";
	private int currentInterval;
	boolean triggered = false;
	int accumulatedTime = 0; // free edition usage time
	long triggerLimit = 12000; // free edition usage limit
	/**
	 * Wall-clock time of the last beep; it starts at 0, so the first tick that qualifies after
	 * start beeps at once.
	 */
	long lastBeepTime, currentTime;
	float scaledDensity;
	Paint paint;
	int bitmapWidth, bitmapHeight;
	float aspectRatio;
	int measuredWidth, measuredHeight;
	int drawWidth, drawHeight;
	/**
	 * Value shown in the readout; a negative value shows "-".
	 */
	int meters = 0;
	/**
	 * Signed value that drawArrows compares with plus or minus 10 to pick an arrow.
	 */
	float angle = 0;
	GaussMeterEventListener eventListener;
	long lastUpdateTime = 0;
	int pressCount = 0;

	/**
	 * The gaussLevel attribute sets the starting level; the view always starts off and with meters
	 * at -1, so the label shows "-" until setMetros gives a value.
	 */
	public GaussMeterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GaussMeterView, 0, 0);
		level = attributes.getInt(R.styleable.GaussMeterView_gaussLevel, defaultLevel);
		// Runs after level is read from the attributes, so currentInterval matches the styled
		// level from the start.
		updateInterval();
		attributes.recycle();
		enabled = false;
		meters = -1;
		init();
	}

	/**
	 * Inclusive bounds check against the rectangle from computeLayout; before the first measure
	 * all bounds are 0, so only the point (0,0) would count.
	 */
	private boolean isInsideTouchArea(float x, float y) {
		if ((x >= touchLeft) && (x <= touchRight) && (y >= touchTop) && (y <= touchBottom))
			return true;
		return false;

	}

	/**
	 * Maps level to currentInterval; any value outside 1 to 5, negatives included, falls back to
	 * level0Interval, and level 3 gives 500 ms between beeps.
	 */
	private void updateInterval() {
		switch (level) /*
						 * 0 means not measuring 1 means slow - really slow 2 means slower than medium 3 means
						 * medium 4 means fast 5 means really fast
						 */ {
		case 0:
			currentInterval = level0Interval;
			break;
		case 1:
			currentInterval = level1Interval;
			break;
		case 2:
			currentInterval = level2Interval;
			break;
		case 3:
			currentInterval = level3Interval;
			break;
		case 4:
			currentInterval = level4Interval;
			break;
		case 5:
			currentInterval = level5Interval;
			break;

		default:
			currentInterval = level0Interval;
			break;
		}

	}

	/**
	 * Builds the shared paint and loads the readout typeface, which is skipped when isInEditMode()
	 * is true.
	 */
	private void init() {
		touchPoints = new SparseArray();
		int c = Color.argb(127, 255, 0, 255);
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(1);
		if (!isInEditMode()) {
			loadTypeface();
		}

		// Starting ratio, kept until onMeasure replaces it with the panel bitmap's own ratio.
		aspectRatio = 0.776699f;
	}

	/**
	 * Short 30 ms haptic pulse; Vibrator.vibrate needs the VIBRATE permission.
	 */
	private void vibrateBriefly() {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(30);
	}

	/**
	 * Despite its name it never switches off: the paid branch always sets enabled, and the free
	 * branch sets it to the opposite of triggered.
	 */
	private void toggle() {
		pressCount = 0;
		/* Free version */
		if (MainFragmentActivity.isFreeEdition()) {
			if (triggered) {
				enabled = false;
			} else {
				enabled = true;
			}
		} else
		/* Paid version */
		{
			enabled = true;
		}

		// Once triggered, the buy dialog replaces the listener call, vibration and redraw, so the
		// press gives no power feedback.
		if (MainFragmentActivity.isFreeEdition() && (triggered)) {

			MainFragmentActivity.showBuyProDialog(context);
		} else {
			if (eventListener != null) {
				eventListener.onPowerChanged();
			}

			statusMessage = "encendido=" + enabled;
			vibrateBriefly();
			postInvalidate();
		}

	}

	/**
	 * Shared by the finger release, the leave-the-area check and the usage limit; the listener
	 * call lets outside code follow the power state.
	 */
	private void turnOff() {
		enabled = false;
		statusMessage = "encendido=" + enabled;
		if (eventListener != null) {
			eventListener.onPowerChanged();
		}

		vibrateBriefly();
		postInvalidate();
	}

	void loadTypeface() {
		digitalTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Digital_Dismay.otf");
	}

	@Override
	public void onTick(long ticks) {
		/* Free version: switch off once the accumulated usage time reaches the limit */
		if (MainFragmentActivity.isFreeEdition() && (enabled)) {
			// Each enabled tick adds 20 regardless of the ticks argument, so the limit of 12000 is
			// reached on the 600th enabled tick.
			accumulatedTime += 20;

			if (accumulatedTime >= triggerLimit) {
				triggered = true;
				enabled = false;
				// turnOff notifies the listener and vibrates; the return skips the beep check for
				// this tick.
				turnOff();
				return;
			}

		}

		statusMessage = "triggerVersionPROTiempoAcumuladoMsg=" + accumulatedTime + ", triggerVersionPROActivado="
				+ triggered;

		// Level 0 never beeps, even while on.
		if (enabled && (level > 0)) {

			currentTime = System.currentTimeMillis();

			// At level 4 (250 ms) with the last beep at t=1000, a tick at 1200 does nothing, and
			// one at 1250 or later beeps and moves lastBeepTime forward.
			if ((currentTime - lastBeepTime) >= currentInterval) {
				lastBeepTime = currentTime;

				if (eventListener != null) {
					eventListener.onBeep();
				}

			}

		}
	}

	/**
	 * Stretches the cached panel bitmap over the whole measured area, then lights only the segment
	 * for the current level; when off, or at level 0 or above 5, no segment is lit.
	 */
	void drawGauge(Canvas canvas) {
		if (BitmapCache.getGaussmeterBitmap(context, measuredWidth, measuredHeight) != null) {
			canvas.drawBitmap(BitmapCache.getGaussmeterBitmap(context, measuredWidth, measuredHeight), null, new Rect(
					0, 0, measuredWidth, measuredHeight), null);
		}

		if (enabled) {
			switch (level) {
			case 1:
				drawGradientRect(canvas, level1Left, level1Top, level1Right, level1Bottom, greenColor);
				break;
			case 2:
				drawGradientRect(canvas, level2Left, level2Top, level2Right, level2Bottom, lightGreenColor);
				break;
			case 3:
				drawGradientRect(canvas, level3Left, level3Top, level3Right, level3Bottom, yellowColor);
				break;
			case 4:
				drawGradientRect(canvas, level4Left, level4Top, level4Right, level4Bottom, orangeColor);
				break;
			case 5:
				drawGradientRect(canvas, level5Left, level5Top, level5Right, level5Bottom, redColor);
				break;
			}
		}

	}

	/**
	 * Radial fill centred in the rectangle with radius half its width, white in the middle fading
	 * to color; for left=10 and right=50 the centre x is 30 and the radius 20.
	 */
	void drawGradientRect(Canvas canvas, int left, int top, int right, int bottom, int color) {
		Paint paint = new Paint();
		paint.setShader(new RadialGradient(((float) right - left) / 2 + left, ((float) bottom - top) / 2 + top, ((float) right - left) / 2,
				0xffffffff, color, Shader.TileMode.CLAMP));
		canvas.drawRect(left, top, right, bottom, paint);

	}

	/**
	 * Turns fixed fractions of drawWidth and drawHeight into pixel positions, so it must run after
	 * onMeasure sets them; every caller of the rectangles depends on this running first.
	 */
	void computeLayout() {

		scaledDensity = getResources().getDisplayMetrics().scaledDensity;

		tick1X = (int) (drawWidth * 0.225f);
		tick1Y = (int) (drawHeight * 0.098f);
		tick2X = (int) (drawWidth * 0.369f);
		tick2Y = (int) (drawHeight * 0.092f);
		tick3X = (int) (drawWidth * 0.509f);
		tick3Y = (int) (drawHeight * 0.085f);
		tick4X = (int) (drawWidth * 0.654f);
		tick4Y = (int) (drawHeight * 0.090f);
		tick5X = (int) (drawWidth * 0.798f);
		tick5Y = (int) (drawHeight * 0.096f);
		tick6X = (int) (drawWidth * 0.103f);

		// The five segments share edges, each Right fraction equal to the next Left, so they form
		// one unbroken bar; at drawWidth 480, level 1 spans roughly x 44 to 78.
		level1Left = (int) (drawWidth * 0.09166666666666666666666666666667f);
		level1Top = (int) (drawHeight * 0.16504854368932038834951456310680f);
		level1Right = (int) (drawWidth * 0.1625f);
		level1Bottom = (int) (drawHeight * 0.19902912621359223300970873786408f);

		level2Left = (int) (drawWidth * 0.1625f);
		level2Top = (int) (drawHeight * 0.16504854368932038834951456310680f);
		level2Right = (int) (drawWidth * 0.23333333333333333333333333333333f);
		level2Bottom = (int) (drawHeight * 0.19902912621359223300970873786408f);

		level3Left = (int) (drawWidth * 0.23333333333333333333333333333333f);
		level3Top = (int) (drawHeight * 0.16504854368932038834951456310680f);
		level3Right = (int) (drawWidth * 0.30208333333333333333333333333333f);
		level3Bottom = (int) (drawHeight * 0.19902912621359223300970873786408f);

		level4Left = (int) (drawWidth * 0.30208333333333333333333333333333f);
		level4Top = (int) (drawHeight * 0.16504854368932038834951456310680f);
		level4Right = (int) (drawWidth * 0.36666666666666666666666666666667f);
		level4Bottom = (int) (drawHeight * 0.19902912621359223300970873786408f);

		level5Left = (int) (drawWidth * 0.36666666666666666666666666666667f);
		level5Top = (int) (drawHeight * 0.16504854368932038834951456310680f);
		level5Right = (int) (drawWidth * 0.4375f);
		level5Bottom = (int) (drawHeight * 0.19902912621359223300970873786408f);

		// Rectangle used by both toggle on press and the leave check; at drawWidth 480 it spans
		// roughly x 76 to 185.
		touchLeft = (int) (drawWidth * 0.15833333333333333333333333333333f);
		touchTop = (int) (drawHeight * 0.40938511326860841423948220064725f);
		touchRight = (int) (drawWidth * 0.38541666666666666666666666666667f);
		touchBottom = (int) (drawHeight * 0.58252427184466019417475728155340f);

		// Readout box; drawLabel centres the text inside it.
		labelLeft = (int) (drawWidth * 0.09583333333333333333333333333333f);
		labelTop = (int) (drawHeight * 0.22168284789644012944983818770227f);
		labelRight = (int) (drawWidth * 0.43541666666666666666666666666667f);
		labelBottom = (int) (drawHeight * 0.30744336569579288025889967637540f);

		// Arrow boxes sit at both ends of the readout box, at the same height.
		arrowLeftLeft = (int) (drawWidth * 0.10416666666666666666666666666667f);
		arrowLeftTop = (int) (drawHeight * 0.24433656957928802588996763754045f);
		arrowLeftRight = (int) (drawWidth * 0.15625f);
		arrowLeftBottom = (int) (drawHeight * 0.28317152103559870550161812297735f);

		arrowRightLeft = (int) (drawWidth * 0.37291666666666666666666666666667f);
		arrowRightTop = (int) (drawHeight * 0.24433656957928802588996763754045f);
		arrowRightRight = (int) (drawWidth * 0.425f);
		arrowRightBottom = (int) (drawHeight * 0.28317152103559870550161812297735f);

	}

	void drawLabel(Canvas canvas) {
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(labelLeft + ((float) labelRight - labelLeft) / 2, labelTop,
				labelLeft + ((float) labelRight - labelLeft) / 2, labelBottom, darkGrayColor, lightGrayColor,
				Shader.TileMode.CLAMP));

		if (enabled) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setStrokeWidth(1);
			textPaint.setTypeface(digitalTypeface);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(30 * scaledDensity);
			textPaint.setTextAlign(Paint.Align.CENTER);

			// With CENTER alignment, x is the horizontal middle of the drawn text.
			float x = labelLeft + ((float) labelRight - labelLeft) / 2;
			float y = labelTop + ((float) labelBottom - labelTop) / 2;
			Rect textBounds = new Rect();
			// "-" also shows at level 0 even when meters holds a value; meters 42 at level 2 shows
			// 042.
			String labelText = ((meters >= 0) && (level != 0)) ? levelFormat.format(meters) : "-";

			textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

			// The y passed to drawText is the baseline, so adding half the text's bound height
			// lowers it until the glyphs sit about centred on the box's middle.
			canvas.drawText(labelText, x, y + (textBounds.bottom - textBounds.top) / 2, textPaint);
		}
	}

	void drawArrows(Canvas canvas) {
		// A dead zone of plus or minus 10 shows no arrow: angle 15 draws the right one, -3 draws
		// none, -12 draws the left one.
		if (enabled && (level > 0) && (java.lang.Math.abs(angle) > 10)) {
			if ((angle > 0) && (BitmapCache.getArrowRightBitmap(context) != null)) {

				canvas.drawBitmap(BitmapCache.getArrowRightBitmap(context), null, new Rect(arrowRightLeft,
						arrowRightTop, arrowRightRight, arrowRightBottom), null);

			}

			if ((angle < 0) && (BitmapCache.getArrowLeftBitmap(context) != null)) {

				canvas.drawBitmap(BitmapCache.getArrowLeftBitmap(context), null, new Rect(arrowLeftLeft, arrowLeftTop,
						arrowLeftRight, arrowLeftBottom), null);

			}
		}
	}

	public boolean isEncendido() {
		return enabled;
	}

	public float getAngulo() {
		return angle;
	}

	public int getMetros() {
		return meters;
	}

	public int getNivelMedido() {
		return level;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The gauge is drawn first, so the label and arrows land on top of it.
		drawGauge(canvas);
		drawLabel(canvas);
		drawArrows(canvas);
	}

	/**
	 * Takes the spec sizes as the drawing area and keeps the measured size set by super; the
	 * bitmap ratio goes into aspectRatio but does not change drawWidth or drawHeight here.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		drawWidth = measuredWidth;
		drawHeight = measuredHeight;

		if (BitmapCache.getGaussmeterBitmap(context, drawWidth, drawHeight) != null) {
			bitmapWidth = BitmapCache.getGaussmeterBitmap(context, drawWidth, drawHeight).getWidth();
			bitmapHeight = BitmapCache.getGaussmeterBitmap(context, drawWidth, drawHeight).getHeight();
			aspectRatio = (float) bitmapWidth / bitmapHeight;
		}

		// Layout is recomputed on each measure, so positions follow size changes.
		computeLayout();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int actionIndex = event.getActionIndex();
		int pointerId = event.getPointerId(actionIndex);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only a down with nothing tracked is handled; fingers added while one is down are
			// ignored.
			boolean first = (touchPoints.size() == 0);
			if (first) {
				primaryPointerId = pointerId;

				PointF p = new PointF();
				p.x = event.getX(actionIndex);
				p.y = event.getY(actionIndex);
				touchPoints.put(pointerId, p);

				if (isInsideTouchArea(p.x, p.y)) {
					toggle();
				}

			}
			// Falls through to the tracking loop below, where a down inside the area keeps the
			// meter on.
			break;

		// Also falls through to the loop, which updates the tracked point and checks whether it
		// left the area.
		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:

			// Lifting the tracked finger, or a cancel, which ends every finger, switches off, so the
			// meter stays on only while pressed; other fingers' ups are ignored.
			if (pointerId == primaryPointerId || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				touchPoints.remove(primaryPointerId);
				if (enabled) {
					turnOff();
				}

			}
			invalidate();
			return true;

		// Other actions, such as hover, are consumed without changing state.
		default:
			invalidate();
			return true;
		}
		// Track the pointers and switch off when the finger leaves the touch area
		int pointerCount = event.getPointerCount();
		for (int index = 0; index < pointerCount; index++) {
			int id = event.getPointerId(index);
			PointF p = (PointF) touchPoints.get(id);
			if (p != null) {
				p.x = event.getX(index);
				p.y = event.getY(index);

				// Sliding the tracked finger out switches off, but the finger stays tracked, so
				// sliding back in does not switch on again.
				if (enabled && !isInsideTouchArea(p.x, p.y)) {
					turnOff();
				}
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Requests no redraw; the new angle appears on the next invalidate, as with setEncendido and
	 * setMetros.
	 */
	public void setAngulo(float angulo) {
		this.angle = angulo;
	}

	public void setEncendido(boolean encendido) {
		this.enabled = encendido;
	}

	public void setMetros(int metros) {
		this.meters = metros;
	}

	/**
	 * Recomputes the beep interval, so the new level paces beeps from the next tick.
	 */
	public void setNivelMedido(int level) {
		this.level = level;
		updateInterval();
		postInvalidate();
	}

	public void setOnCustomEventListener(GaussMeterEventListener eventListener) {

		this.eventListener = eventListener;
	}

}
