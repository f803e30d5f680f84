package com.cyredor.ghostsandspirits;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import org.osmdroid.views.MapView;

/**
 * Square radar view drawn with a y-up origin at its centre: rotating sweep, coloured zone rings,
 * spokes, a grid, a green tint and a background bitmap.
 */
public class RadarView extends View {
	
	public static float radiusFactor =0.87f; //es la relación entre el radio y la mitad del lado del view
	
	public static int defaultRingCount = 5;
	
	//defaults
	private static float baseAngle =0; // angulo inicial del 0 del radar
	private static boolean defaultShowBackground = true;
	private static boolean defaultShowRings = true; 
	private static boolean defaultShowSpokes = true; 
	private static boolean defaultShowGrid = true; 
	/**
	 * Ring radii as fractions of the outer radius, one per entry of zoneColors; both arrays must
	 * keep the same length.
	 */
	public float[] zoneFractions = new float[]{ 1/3f,2/3f,1f };
	public int[] zoneColors= new int[]{ Color.parseColor("#FFD92B4B"),Color.YELLOW,Color.GREEN};
	public int spokeCount=8;
	public float gridDivisions=3;

	//dibujo
	Paint backgroundPaint;
	Paint overlayPaint; //para añadir un tinte
	Paint blipPaint;
	Paint ringPaint;
	Paint sweepPaint; //para el barrido del radar
	Paint whitePaint;
	Paint outlinePaint;
	Paint gridFadePaint;
	Paint gridLinePaint; //grid over the sweep
	Paint ringStrokePaint; //Paint ringStrokePaint para la circunferencia, pero con un stroke más gordo de cada color
	
	private int[] colorPalette;
	private Paint textPaint;
	
	Rect bounds;
	private SparseArray<PointF> touchPoints;
	float sweepOffset=0;
	private Context context;
	
	// customizable inflated params
	private boolean showBackground;
	private boolean showRings;
	private boolean showSpokes;
	private boolean showGrid;

	//variables del radar	
	SoundPool soundPool;
	int beepSoundId;
	
	private float metersRange=0;
	int viewWidth;
	int viewHeight;
	int centerX; //pixeles desde la izquierda hasta el centro
	int centerY; //pixeles desde la arriba hasta el centro
	float outerRadius; //pixeles del circunferencia del radio
	float[] ringRadii; //array de los circulos medios intermedios
	float angle;//in degrees
	float sectorAngle;//in degrees
	float spokeSpacing; //separation between 2 vertical and horizontal lines
	float metersPerPixel;//escala [metros / pixel]

	String status;
	private boolean soundEnabled;
	
	int size=0;
	int lastX=0;
	int lastY=0;
	long lastTime=0;
	
	MapView mapView;
	
	Game game;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// initiate the custom params
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadarView, 0, 0);
		showBackground=a.getBoolean(1, defaultShowBackground);
		showRings=a.getBoolean(2, defaultShowRings);
		showSpokes=a.getBoolean(3, defaultShowSpokes);
		showGrid=a.getBoolean(4, defaultShowGrid);
		soundEnabled = a.getBoolean(5,true);
		a.recycle();

		// initiate list of drawing objects
		initPaints();
		
		if (!isInEditMode())	loadSound();

	}
	
	public void setMyOpenMapView(MapView openMapView) {
		mapView = openMapView;
	}

	public void setGame(Game juego){
		game=juego;
	}

	public void setSweepOffset(float valor) {
		sweepOffset = valor;
	}

	public void setSonidoActivo(boolean b) {
		soundEnabled = b;
	}

	private void initPaints() {
		int cyanColor = Color.argb(127, 255, 0, 255);
		
		float density = this.getResources().getDisplayMetrics().scaledDensity;

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		backgroundPaint.setAlpha(100);
		
		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(1f);
		
		//para el barrido del radar
		sweepPaint = new Paint();
		sweepPaint.setAntiAlias(true);
		sweepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		sweepPaint.setColor(Color.BLACK);
		sweepPaint.setStrokeWidth(1f);

		gridFadePaint = new Paint();
		gridFadePaint.setAntiAlias(true);
		gridFadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridFadePaint.setColor(Color.BLACK);
		gridFadePaint.setStrokeWidth(1f);
		gridFadePaint.setAlpha(50); //transparencia
		
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(Color.RED);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3f);

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(1f);

		gridLinePaint = new Paint();
		gridLinePaint.setAntiAlias(true);
		gridLinePaint.setStyle(Paint.Style.STROKE);
		gridLinePaint.setColor(Color.parseColor("#FF99CC99"));  //color de la linea Paint gridLinePaint
		gridLinePaint.setStrokeWidth(0.5f*density);

		ringStrokePaint = new Paint();
		ringStrokePaint.setAntiAlias(true);
		ringStrokePaint.setStyle(Paint.Style.STROKE);
		ringStrokePaint.setColor(Color.parseColor("#FF99CC99"));
		ringStrokePaint.setStrokeWidth(density*2.5f);

		//puntos de contacto
		touchPoints = new SparseArray<PointF>();	      
	
		colorPalette = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA,
				Color.BLACK, Color.CYAN, Color.GRAY, Color.RED, Color.DKGRAY,
				Color.LTGRAY, Color.YELLOW };

		blipPaint = new Paint();
		blipPaint.setAntiAlias(true);
		blipPaint.setColor(Color.BLUE);
		blipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(0);
		
		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(Color.GREEN); //color para el overlay algo verde
		overlayPaint.setAlpha(25);

		bounds = new Rect();
	}

	void loadSound(){
		
		//load the beep Sound
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        beepSoundId=soundPool.load(context, com.cyredor.ghostsandspiritspro.R.raw.beep, 1); 
	}
	
	/**
	 * 
	 * MEASURE force de view to be a square
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The view is forced square at the smaller of the two given sizes; for example 600 by 400
	    // becomes 400 by 400.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
	    viewHeight =  MeasureSpec.getSize(heightMeasureSpec);
	    size= Math.min(viewWidth, viewHeight); //if it were a square, the maximum size is the minimum of size and heigth
	    setMeasuredDimension(size,size); 
	    
	    bounds.set(0, 0, size, size);
	    
	    computeLayout();
	    
	}

	public int getAncho() {
		return size;
	}
	
	void computeLayout() {

		viewWidth = size;
		viewHeight = size;
		centerX = size/2;
		centerY = size/2;
		// With size 400 the outer radius is 200 * 0.87 = 174, and the rings are at 58, 116 and
		// 174.
		outerRadius=size/2f*radiusFactor;
		
		ringRadii=new float[zoneFractions.length];
		int c=0;
		//paso un radio por cada zona
		for (float f : zoneFractions) {
			ringRadii[c]=f*outerRadius;
			c++;
		}
		
		angle = 0;
		
		//calculo el ángulo entre pala y pala
		sectorAngle = 360f/spokeCount; 
		
		// escala de pixeles a metros
		updateScale();
		
		spokeSpacing=outerRadius/gridDivisions;
		
	}
	
	public void setAngulo(float valor) {
		angle=valor;
	}

	public float getAngulo() {
		return angle;
	}
	
	public int getxCenter() {
		return centerX;
	}
	
	public int getyCenter() {
		return centerY;
	}
	
	public float getrExterior() {
		return outerRadius;
	}
	
	private void updateScale(){
		//llamar cuando se cambia el alcance o cuando se cambia el tamaño
		//escala [metros / pixel]
		metersPerPixel=(float) metersRange/outerRadius;
	}
	
	/**
	 * Convertimos de ángulo en grados a radianes para el cálculo posterior
	 */
	public float toRadians(float deg) {
		return (float) (deg / 180.0f * Math.PI);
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
	            // We have a new pointer. Lets add it to the list of pointers
	            if (touchPoints.size() == 0) {
	                point = new PointF();
	                point.x = event.getX(index);
	                point.y = event.getY(index);

	                Log.d("RadarView","x="+point.x+",y="+point.y);
	                
	                touchPoints.put(id, point);
	                break;
	             }
	            // falls through: with pointers already down the positions are updated
	        case MotionEvent.ACTION_MOVE:

	            for (int i = 0; i < event.getPointerCount(); i++) {
	                id = event.getPointerId(i);
	                point = touchPoints.get(id);

	                if (point != null) {
	                    point.x = event.getX(i);
	                    point.y = event.getY(i);
	                }
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_CANCEL:
	            touchPoints.remove(id);
	            break;
	    }

	    invalidate(); 
	    return true;
	
	}
	
    @Override
	protected void onDraw(Canvas canvas) {

		//dibujo en en centro
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// cambio el origen de coordenadas al centro
		canvas.translate(centerX, centerY);
		
		// cambio la orientación del eje vertical
		canvas.scale(1, -1);
        
		//dibujo el barrido
		drawSweep(canvas);

		//circunferencia exterior del radar
		canvas.drawCircle(0, 0, outerRadius, gridLinePaint);

		//dibujo los anillos
		if (showRings) drawRings(canvas);
	
		//dibujo las minipalas 	
		if (showSpokes) drawSpokes(canvas);
		
		//dibujo el grid
		if (showGrid) drawGrid(canvas);

		canvas.restore();
		
		// dibujo un filtro todo sobre todo, pero a muy baja opacidad
		canvas.drawRect(bounds, overlayPaint);
		
		//dibujo el mapa inferior
		if (!isInEditMode() && showBackground) drawMap(canvas);
		
	}

	 void drawSweep(Canvas canvas) {

		//rotated sweep
		int cBlack1 = Color.parseColor("#FFFFFFFF"); //visible
	    int cBlack2 = Color.parseColor("#00FFFFFF"); //transparente

	    int cBlack3 = Color.parseColor("#FF000000"); //visible
	    int cBlack4 = Color.parseColor("#00000000"); //transparente

	    int[] radial_gradient2 = { cBlack1,cBlack2 };
		float[] floitaras2 = { 0f , 1f};
	    // The sweep gradient fades from opaque white to transparent around the full circle;
	    // rotating the canvas turns the bright edge.
	    Shader shader = new SweepGradient(0,0, radial_gradient2, floitaras2);
	    sweepPaint.setShader(shader);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// colocar aquí la rotación
		canvas.rotate((float) (angle+sweepOffset));
		canvas.drawCircle(0, 0, outerRadius, sweepPaint);

		canvas.restore(); 
	}

	 void drawRings(Canvas canvas) {
		
		// anillos de cada zona
		for (int edge = 0; edge < ringRadii.length; edge++) {
		
			ringStrokePaint.setColor(zoneColors[edge]);
			canvas.drawCircle(0, 0, ringRadii[edge], ringStrokePaint);
	
		}
	}

	 void drawSpokes(Canvas canvas) {
		
		 for(int i=0;i<spokeCount;i++){
			 float theta=i*sectorAngle;
			 canvas.drawLine(0, 0, (float) (outerRadius*Math.cos(toRadians(theta))), (float) (outerRadius*Math.sin(toRadians(theta))), gridLinePaint);			 
		 }
		
	}

	 void drawGrid(Canvas canvas) {

		 //lineas verticales para el display exterior
		 canvas.drawLine(0, viewHeight/2f, 0, -viewHeight/2f, gridLinePaint);
		 // With gridDivisions 3 there are lines at plus and minus one and two spacings, plus the
		 // axes, across the whole view.
		 for(int i=1;i<gridDivisions;i++){
			 canvas.drawLine(spokeSpacing*i, viewHeight/2f, spokeSpacing*i, -viewHeight/2f, gridLinePaint);
			 canvas.drawLine(spokeSpacing*(-i), viewHeight/2f, spokeSpacing*(-i), -viewHeight/2f, gridLinePaint);		 
		 }
		 //lineas horizontalles para el display exterior
		 canvas.drawLine(-viewWidth/2f, 0, viewWidth/2f, 0, gridLinePaint);
		 for(int i=1;i<gridDivisions;i++){
			 canvas.drawLine(-viewWidth/2f, spokeSpacing*i, viewWidth/2f, spokeSpacing*i, gridLinePaint);
			 canvas.drawLine(-viewWidth/2f, spokeSpacing*(-i), viewWidth/2f, spokeSpacing*(-i), gridLinePaint);		 
		 }
		 
	}
	
	 void drawMap(Canvas canvas) {
		if (canvas!=null && ImageAssets.getRadarBackground(context, size, size)!=null)canvas.drawBitmap(ImageAssets.getRadarBackground(context, size, size), null, new Rect(0,0,viewWidth,viewHeight), null);
	}

	public float getMetrosAlcanceRadar() {
		return metersRange;
	}
	
	public void setMetrosAlcanceRadar(float numero) {
		metersRange=numero;
		updateScale();
		postInvalidate();
	}
	
	public void refresh() {
		postInvalidate();
	}
	
	public float getZonaRoja() {
		// Range in meters where the red zone ends; with range 90 it is 30, and the yellow zone
		// ends at 60.
		return metersRange*zoneFractions[0];
	}
	
	public float getZonaAmarilla() {
		return metersRange*zoneFractions[1];
	}
	

	public void onDestroy() {
		status="onDestroy";
		Log.d("RadarView",status);
		if (soundPool!=null) soundPool.release();
	}

}
