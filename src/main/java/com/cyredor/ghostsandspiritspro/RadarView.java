/*
 * Custom square View that paints a radar face: a rotating white sweep, an outer circle, coloured
 * zone rings, spokes and a grid, then a translucent green square and an optional frame bitmap.
 * onMeasure fixes the side to the smaller measured dimension and calls updateLayout, which derives
 * the centre, outer radius, ring radii and spacing that onDraw and the getters read. The range in
 * metres arrives through setMetrosAlcanceRadar and is split into zone distances with the same
 * fractions used for the rings. Display and sound flags come from XML attributes; a SoundPool is
 * prepared outside the layout editor and released by logDestroy.
 */
package com.cyredor.ghostsandspiritspro;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import org.osmdroid.views.MapView;

public class RadarView extends View {

	String lastLog;
	private Context context;
	/**
	 * Base rotation in degrees, added to sweepAngle when the sweep is drawn; updateLayout resets
	 * it to 0.
	 */
	float angle;
	int width;
	int height;
	int size;
	int centerX;
	int centerY;
	float outerRadius;
	/**
	 * Pixel radius of each zone ring: zoneFractions[i] times outerRadius.
	 */
	float[] ringRadii;
	float angleStep;
	float ringSpacing;
	/**
	 * rangeMeters / outerRadius, kept in step by updateScale.
	 */
	float metersPerPixel;
	float sweepAngle;

	private boolean showBackground;
	private boolean showRings;
	private boolean showSpokes;
	private boolean showGridLines;

	Paint redPaint;
	Paint blackPaint;
	Paint whitePaint;
	Paint ringPaint;
	Paint sweepPaint;
	Paint shadowPaint;
	Paint fadePaint;
	Paint gridPaint;

	MapView mapView;
	SimulationController game;

	private boolean soundEnabled;
	SoundPool soundPool;
	int soundId;
	private Paint blipPaint;
	private Paint textPaint;
	private SparseArray touchPoints;
	Paint overlayPaint;
	Rect bounds;

	public static int sweepStepDegrees = 5;
	/**
	 * The outer circle uses 87% of the half side, leaving a margin inside the square.
	 */
	public static float radiusScale = 0.87f;

	/**
	 * Index 0 is the inner red zone, 1 the yellow one and 2 the outer edge. drawRings reads
	 * zoneColors with the same index, so zoneColors must be at least as long. getZonaRoja and
	 * getZonaAmarilla also read indices 0 and 1.
	 */
	public float zoneFractions[] = {0.33333334f, 0.6666667f, 1.0f};
	public int zoneColors[]      = {Color.parseColor("#FFD92B4B"), 0xffffff00, 0xff00ff00};

    private static float defaultRangeMeters = 0;
	/**
	 * sectorCount sets the number of spokes (angleStep = 360 / sectorCount); ringCount sets how
	 * many grid spacings fit in one radius.
	 */
	public int sectorCount = 8;
	public float ringCount = 3f;

	private float rangeMeters = 0f;

	private int[] sweepColors = { 0xff0000ff, 0xff00ff00,
						  0xffff00ff, 0xff000000,
						  0xff00ffff, 0xff888888,
						  0xffff0000, 0xff444444,
						  0xffcccccc, 0xffffff00 };


	int touchOffsetX = 0;
	int touchOffsetY = 0;
	long lastFrameTime = 0;

	/**
	 * Reads the four display flags and the sound flag from the RadarView styleable. The display
	 * defaults are static fields declared further down; they are initialised when the class loads,
	 * before any constructor runs. The TypedArray is recycled once read. Sound setup is skipped in
	 * the layout editor, so the Activity cast in initSound is not reached there.
	 */
	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadarView
				, 0, 0);

		showBackground = a.getBoolean(R.styleable.RadarView_radar1ShowBackground, defaultShowBackground);

		showRings = a.getBoolean(R.styleable.RadarView_radar2ShowRings, defaultShowRings);
		showSpokes = a.getBoolean(R.styleable.RadarView_radar3ShowSpokes, defaultShowSpokes);
		showGridLines = a.getBoolean(R.styleable.RadarView_radar4ShowGridLines, defaultShowGridLines);

		soundEnabled = a.getBoolean(R.styleable.RadarView_radar5SoundEnabled, true);

		a.recycle();

		initPaints();

		if (!isInEditMode()) {
			initSound();

		}

	}

	/**
	 * Grid and ring strokes scale with scaledDensity; for example 2.5 becomes 7.5 px at a scaled
	 * density of 3. overlayPaint's alpha of 0x19 makes the green square about 10% opaque.
	 */
	private void initPaints() {

		int mAlphaId = Color.argb(127, 255, 0, 255);
		float sp = this.getResources().getDisplayMetrics().scaledDensity;

		fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fadePaint.setAlpha(100);

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		whitePaint.setColor(0xFFFFFFFF);
		whitePaint.setStrokeWidth(1f);

		sweepPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		sweepPaint.setColor(0xFF000000);
		sweepPaint.setStrokeWidth(1f);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		shadowPaint.setColor(0xFF000000);
		shadowPaint.setStrokeWidth(1f);
		shadowPaint.setAlpha(50);

		redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setColor(0xFFFF0000);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(3f);

		blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		blackPaint.setColor(0xFF000000);
		blackPaint.setStrokeWidth(1f);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.parseColor("#FF99CC99"));
		gridPaint.setStrokeWidth(0.5f*sp);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.parseColor("#FF99CC99"));
		ringPaint.setStrokeWidth(2.5f*sp);

		touchPoints = new SparseArray();
		blipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blipPaint.setColor(0xFF0000FF);
		blipPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(0f);


		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(0xFF00FF00);
		overlayPaint.setAlpha(0x19);
		bounds = new Rect();
	}

	/**
	 * Float division: with outerRadius still 0 before the first measure, this yields Infinity or
	 * NaN instead of throwing.
	 */
	private void updateScale() {

		metersPerPixel = rangeMeters / outerRadius;

	}

	/**
	 * The cast requires context to be an Activity. Volume keys are routed to the music stream,
	 * which matches the SoundPool's stream type, and the pool allows up to 8 streams at once.
	 * SoundPool.load is asynchronous, so soundId exists before the sample is ready to play.
	 */
	void initSound()
	{
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundId = soundPool.load(this.context, R.raw.beep, 1);

	}

	public void setSweepAngle(float sweepAngle) {

		this.sweepAngle = sweepAngle;
		
	}


	/**
	 * A SweepGradient centred at the origin runs from opaque white at 0° round to transparent at
	 * 360° and fills the disc of outerRadius. Rotating by angle + sweepAngle moves the bright
	 * edge. This expects the canvas to be already translated to the centre, as onDraw does, and it
	 * allocates a new gradient on each frame.
	 */
	void drawSweep(Canvas canvas) {

		int opaqueWhite = Color.parseColor("#FFFFFFFF");
		int transparentWhite = Color.parseColor("#00FFFFFF");
		int blackColor = Color.parseColor("#FF000000");
		int transpBlackColor = Color.parseColor("#00000000");
		int[] gradientColors =new int[]{
				opaqueWhite,
				transparentWhite,
		};

		SweepGradient sweepGradient = new SweepGradient(0, 0, gradientColors, new float[]{0.0f, 1.0f});
		sweepPaint.setShader(sweepGradient);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(angle+sweepAngle);
		canvas.drawCircle(0, 0, outerRadius, sweepPaint);
		canvas.restore();
	}

	/**
	 * For example, 90 gives π/2 ≈ 1.5708.
	 */
	public float toRadians(float degree) {

		return (float) (degree / 180.0f * Math.PI);
	}



	/**
	 * For size 400: centre (200,200), outerRadius 174, ringRadii 58, 116 and 174, angleStep 45 and
	 * ringSpacing 58. metersPerPixel is refreshed against the new radius.
	 */
	void updateLayout() {

	
		width = size;
		height = size;
		centerX = size/2;
		centerY = size/2;
		outerRadius = (size / 2.0f) * radiusScale;
		ringRadii = new float[zoneFractions.length];
		int idx=0;
		for (float frac : zoneFractions) {
			ringRadii[idx]= frac*outerRadius;
			idx++;
		}

		angle = 0;
		angleStep = 360.0f / sectorCount;

		ringSpacing = outerRadius / ringCount;
		updateScale();

	}

	/**
	 * Each ring is stroked in the colour with its own index.
	 */
	void drawRings(Canvas canvas) {
		for (int i = 0; i < ringRadii.length; ++i) {
			ringPaint.setColor(zoneColors[i]);
			canvas.drawCircle(0, 0, ringRadii[i], ringPaint);
		}

	}

	/**
	 * The centred, y-flipped transform covers only the radar parts between save and restore. The
	 * green square and the background follow in plain view coordinates, with the background last
	 * so it lies on top. Because y is flipped, positive angles turn counterclockwise on screen.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(centerX, centerY);
		canvas.scale(1, -1);

		drawSweep(canvas);

		canvas.drawCircle(0, 0, outerRadius, gridPaint);

		if(showRings)
		{
			drawRings(canvas);
		}

		if(showSpokes)
		{
			drawSpokes(canvas);
		}
		
		

		if(showGridLines) {
			drawGridLines(canvas);
		}
		
		canvas.restore();


		
		
		canvas.drawRect(bounds, overlayPaint);


		if(!isInEditMode()){
			if(showBackground)
			{
				drawBackground(canvas);
			}
			}
	}
	
	/**
	 * With 8 sectors, spokes run at 0, 45, … 315 degrees out to outerRadius.
	 */
	void drawSpokes(Canvas canvas) {

		for (float i = 0; i < sectorCount; i++) {

			float spokeAngle = i * angleStep;
			canvas.drawLine(0, 0, (float) (outerRadius * Math.cos(toRadians(spokeAngle))),
					(float) (outerRadius * Math.sin(toRadians(spokeAngle))), gridPaint);
		}
	}

	public void logDestroy()
	{
		lastLog = "onDestroy";
		Log.d("RadarView", lastLog);
		if (soundPool != null)
			soundPool.release();
	}

	/**
	 * Frame bitmap from BitmapCache at the square side, stretched over width × height, which
	 * onMeasure and updateLayout both leave equal to size.
	 */
	void drawBackground(Canvas canvas) {

		if (canvas != null) {
			if (BitmapCache.getFrameBitmap(context, size, size) != null) {
				canvas.drawBitmap(BitmapCache.getFrameBitmap(context, size, size), null, new Rect(0, 0, this.width, this.height),
						null);
			}
		}
	}

	/**
	 * Draws both axes plus lines at ±ringSpacing·i for i = 1 .. ringCount−1, each spanning the
	 * full side. With ringCount 3 and ringSpacing 58, that gives lines at x and y = ±58 and ±116.
	 */
	void drawGridLines(Canvas canvas) {


		canvas.drawLine(0, (float) height / 2, 0, (float) -height / 2, gridPaint);

		for (int i = 1; i < ringCount; i++)
			canvas.drawLine(ringSpacing * i, (float) height / 2, ringSpacing * i,
					(float) -height / 2, gridPaint);

		for (int i = 1; i < ringCount; i++)
			canvas.drawLine(ringSpacing * -i, (float) height / 2, ringSpacing * -i,
					(float) -height / 2, gridPaint);


		canvas.drawLine((float) -width / 2, 0, (float) width / 2, 0, gridPaint);
		for (int i = 1; i < ringCount; i++)
			canvas.drawLine((float) -width / 2, ringSpacing * i, (float) width / 2, ringSpacing * i, gridPaint);

		for (int i = 1; i < ringCount; i++)
			canvas.drawLine((float) -width / 2, ringSpacing * -i, (float) width / 2, ringSpacing * -i, gridPaint);

	}




	public int getAncho() {
		return size;
	}

	public float getAngulo() {
		return angle;
	}

	public float getMetrosAlcanceRadar() {
		return rangeMeters;
	}

	/**
	 * Yellow zone distance in metres, two thirds of the range; 300 m gives 200 m.
	 */
	public float getZonaAmarilla()
	{
		return rangeMeters * zoneFractions[1];
	}

	/**
	 * Red zone distance, one third of the range; 300 m gives 100 m.
	 */
	public float getZonaRoja()
	{
		return rangeMeters * zoneFractions[0];
	}

	public float getrExterior() {
		return outerRadius;
	}

	public int getxCenter() {
		return centerX;
	}
	

	
	public int getyCenter() {
		return centerY;
	}

	
	/**
	 * postInvalidate makes this callable from threads other than the UI thread.
	 */
	public void refresh() {
		this.postInvalidate();
	}

	public void setAngulo(float angle) {
		this.angle = angle;
	}

	public void setGame(SimulationController game) {
		this.game = game;
	}

	/**
	 * Fed by RadarOverlay.updateRange once the map projection is usable; it recomputes
	 * metersPerPixel and schedules a redraw from any thread.
	 */
	public void setMetrosAlcanceRadar(float metrosAlcanceRadar) {
		this.rangeMeters = metrosAlcanceRadar;
		updateScale();
		this.postInvalidate();
	}

	public void setMyOpenMapView(MapView myOpenMapView) {
		this.mapView = myOpenMapView;
	}

	public void setSonidoActivo(boolean sonidoActivo) {
		this.soundEnabled = sonidoActivo;
	}




	/**
	 * Tracks pointers by id in touchPoints and invalidates after every event. It always returns
	 * true, so the view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// For ACTION_MOVE the action index is 0, so pointerId matters only to the down and up
		// branches.
		int pointerIndex = event.getActionIndex( );
		int pointerId = event.getPointerId( pointerIndex );

		switch ( event.getActionMasked( ) )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// A new point is stored only when nothing is tracked yet.
				if(touchPoints.size()==0){
					PointF touchPoint = new PointF( );
					touchPoint.x = event.getX( pointerIndex );
					touchPoint.y = event.getY( pointerIndex );
					Log.d("RadarView", "x="+touchPoint.x+",y="+touchPoint.y);
					touchPoints.put( pointerId, touchPoint );
					break;
				}
				// with a pointer already tracked, only its position gets refreshed
			case MotionEvent.ACTION_MOVE:
				for ( int pointerCount = event.getPointerCount( ), i = 0; i < pointerCount; i++ )
				{
					PointF point = (PointF)touchPoints.get( event.getPointerId( i ) );
					if ( point != null )
					{
						point.x = event.getX( i );
						point.y = event.getY( i );
					}
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Removal is by id, so releasing an untracked pointer changes nothing.
				touchPoints.remove( pointerId );

				break;
		}

		invalidate( );
		return true;
	}


	private static boolean defaultShowRings = true;
	private static boolean defaultShowSpokes = true;
	private static boolean defaultShowGridLines = true;
	private static boolean defaultShowBackground=true;


	/**
	 * The view is made square from the smaller side, so 480×800 becomes 480×480. bounds and the
	 * layout are recomputed on every measure, which also resets angle to 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    width = MeasureSpec.getSize(widthMeasureSpec);
	    height = MeasureSpec.getSize(heightMeasureSpec);
	    size = (width < height) ? width : height;
	    setMeasuredDimension(size, size);
	    bounds.set(0, 0, size, size);
	    updateLayout();
	}
}
