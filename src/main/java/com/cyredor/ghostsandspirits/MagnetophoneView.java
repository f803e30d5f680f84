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

/** 
* Vista de un magnetófono con dos rodillos que giran mientras está encendido.
*  
*/
public class MagnetophoneView extends View implements TickListener{

	// CONSTRUCTOR
	public MagnetophoneView(Context context, AttributeSet attrs) {
		
		super(context, attrs);

	    this.context = context;
		
		frameCounter = 0;
		    	
    	// Inicialmente la vista está apagada.
    	encendido = false;
    	
    	// Inicialización de los objetos Paint.
		initPaints();
	   
    }

	// FUNCIONES PÚBLICAS

	public interface OnCustomEventListener {
	    /**
	     * Called whenever the button toggles the state either way, and from onResumeView while the
	     * view is on.
	     */
	    public void onTriggered();
	}
	
	OnCustomEventListener customEventListener;
	 
    public void setOnCustomEventListener(OnCustomEventListener eventListener) {
        customEventListener = eventListener;
    }	
	
	// Se dibuja la ventana amarilla y el botón rojo) de forma opcional.
	private boolean encendido;
	// Habilita o deshabilita la vista de forma manual.
	public void setEncendido(boolean is){
		encendido=is;
	}
	// Indica si la vista está encendida o no.
	public boolean isEncendido(){
		return encendido;
	}
	
    private Context context;

    public static final int YELLOW_COLOR = Color.parseColor("#FFF7EF05");

    Paint paintBlue;
    Paint paintYellow;
    Paint paintRed;

    private SparseArray<PointF> touchPoints;

    // Para el control de multi-touch.
    int activePointerId;

    private String statusText = "";

    private float anguloRotacionRodilloIzq = 0;
    private float anguloRotacionRodilloDcha = 0;

    // Inicialización de los objetos Paint.
    private void initPaints(){

    	touchPoints = new SparseArray<>();

    	Color.argb(127, 255, 0, 255);
        
        screenDensity =  getResources().getDisplayMetrics().scaledDensity;

        paintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintBlue.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBlue.setColor(Color.BLUE);
        paintBlue.setStrokeWidth(1);

        // Color translúcido para la zona correspondiente a la ventana.
        paintYellow = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintYellow.setStyle(Paint.Style.FILL_AND_STROKE);
        paintYellow.setColor(YELLOW_COLOR);
        paintYellow.setStrokeWidth(1);
        paintYellow.setAlpha(70);
        
        // Color translúcido para la zona correspondiente al botón.
        paintRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRed.setStyle(Paint.Style.FILL_AND_STROKE);
        paintRed.setColor(Color.RED);
        paintRed.setStrokeWidth(1);
        paintRed.setAlpha(120);
        
        // This initial ratio is used only for the first measure; onMeasure then replaces it with
        // the background bitmap's own ratio. 400/515 is about 0.777.
        bitmapAspectRatio = (float) 400/515;
    	
    }//initPaint

    // Geometría y proporciones.
    int bitmapWidth, bitmapHeight;
    float bitmapAspectRatio;
    
    // Para el escalado.
    float screenDensity;
    float scaleX;    
    float scaleY;

    // Medida de la vista.
    int measuredWidth, measuredHeight;
    // Medida calculada de la vista.
    int viewWidth, viewHeight;
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // The view fits by height, then by width. For example, 300×600 gives a width of 466 from
        // the height, which is over 300, so the result is 300×386.
        viewHeight = measuredHeight;
        viewWidth = (int) (viewHeight * bitmapAspectRatio);
        
        if (viewWidth > measuredWidth) {
        	viewWidth = measuredWidth;
        	viewHeight = (int) (viewWidth / bitmapAspectRatio);
        }
        
        // Unlike the LED view, the fitted size is reported as the view's own size.
        setMeasuredDimension(viewWidth, viewHeight);       
        
        // The ratio taken from the background bitmap feeds the next measure pass.
        if(ImageAssets.getBackground(context, viewWidth, viewHeight)!=null) {
            bitmapWidth = ImageAssets.getBackground(context, viewWidth, viewHeight).getWidth();
            bitmapHeight = ImageAssets.getBackground(context, viewWidth, viewHeight).getHeight();

            bitmapAspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        }

        if(ImageAssets.getBackground(context, viewWidth, viewHeight)!=null){
            // The density is folded into the scale here, and drawReel divides it back out, so
            // reels are drawn at their bitmap size times viewWidth / background width.
            scaleX = (float) viewWidth / ImageAssets.getBackground(context, viewWidth, viewHeight).getWidth() * screenDensity;
            scaleY = (float) viewHeight / ImageAssets.getBackground(context, viewWidth, viewHeight).getHeight() * screenDensity;
        }
            
        statusText = "escalaX=" + scaleX + " , escalaY=" + scaleY;
                
        // Recálculo de la posición de los rodillos, el botón y la ventana.
        computeLayout();
       
    }
    
    // Calcula las zonas a "pintar" con el objeto Paint correspondiente.
    void computeLayout() {

    	// Positions are fractions of the fitted size. The reels share one height and sit mirrored
    	// about the middle, since 0.25625 + 0.74375 = 1.
    	leftReelX = (int) (viewWidth * 0.25625f);
    	leftReelY = (int)  (viewHeight * 0.22653721f);

    	rightReelX = (int) (viewWidth * 0.74375f);
    	rightReelY = (int)  (viewHeight * 0.22653721f);
    	    	
    	buttonCenterX = (int) (viewWidth * 0.75f);
    	buttonCenterY = (int)  (viewHeight * 0.46763754f);
    	buttonRadius = (int) (viewWidth * 0.05f);
    	
    	windowLeft = (int) (viewWidth * 0.575f);
    	windowTop = (int)  (viewHeight * 0.63915855f);
    	windowRight = (int) (viewWidth * 0.74375f);
    	windowBottom = (int)  (viewHeight * 0.70873785f);

    }//computeLayout
    
    int leftReelX;
    int leftReelY;
    
    int rightReelX;
    int rightReelY;    
    
    /**
     * The getter and setter only touch the left reel; the right reel moves only in onFrame.
     */
    public float getAnguloRotacion(){
    	return anguloRotacionRodilloIzq;
    }
    
    public void setAnguloRotacion(float ang){    	
    	anguloRotacionRodilloIzq = ang;
    	invalidate();
    }      
    
    @Override
    protected void onDraw(Canvas canvas) {

    	// The drawing order is background, window, button, then reels, so the reels end up on top.
    	drawBackground(canvas);
        drawWindow(canvas);
        drawButton(canvas);
        drawReel(canvas, leftReelX, leftReelY, anguloRotacionRodilloIzq);
        drawReel(canvas, rightReelX, rightReelY, anguloRotacionRodilloDcha);

    }//onDraw    
    
    // Dibuja el fondo, o le manda a dibujar.
    void drawBackground(Canvas canvas){
    	
        if (canvas != null && ImageAssets.getBackground(context, viewWidth, viewHeight)!=null) {
            canvas.drawBitmap(ImageAssets.getBackground(context, viewWidth, viewHeight), null,
                    new Rect(0, 0, viewWidth, viewHeight), null);
        }   	
        
    }//drawBackground    

    void drawReel(Canvas canvas, int reelCenterX, int reelCenterY, float angle){

    	// save/restore keeps the translate and rotate from reaching later draws. The reel rect is
    	// centred on the origin, so it turns about the reel centre.
    	canvas.save();
    	canvas.translate(reelCenterX, reelCenterY);
		canvas.rotate(angle);
		
		if(ImageAssets.getReel(context)!=null) {
			canvas.drawBitmap(ImageAssets.getReel(context), null,
					new Rect(0 - (int) (ImageAssets.getReel(context).getWidth() * scaleX / screenDensity / 2), 0 - (int) (ImageAssets.getReel(context).getHeight() * scaleY / screenDensity / 2), (int) (ImageAssets.getReel(context).getWidth() * scaleX / screenDensity / 2), (int) (ImageAssets.getReel(context).getHeight() * scaleY / screenDensity / 2)), null);
		}
    	
    	canvas.restore();
    	    	
    }
    
    int buttonCenterX;
    int buttonCenterY;    
    int buttonRadius;    
    
    int windowLeft;
    int windowTop;
    int windowRight;
    int windowBottom;
    
    // Dibuja la ventana especial.
    void drawWindow(Canvas canvas){

        // Dibujo la ventana amarilla traslucida.
    	if (encendido){
    		canvas.drawRect(windowLeft, windowTop, windowRight, windowBottom, paintYellow);
    	}
    	
    }//drawWindow
    
    // Dibuja el botón de control.
    void drawButton(Canvas canvas){
    	
        // Dibujo el botón rojo traslucido.
    	if (encendido){
    		canvas.drawCircle(buttonCenterX, buttonCenterY, buttonRadius, paintRed);
    	}
    	
    }//drawButton    
    
    
    //----------------------------------------
    // Métodos de gestión de los eventos táctiles.
    
    // Para el control de multi-touch.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);

        // Only a touch that arrives while nothing is tracked becomes the active pointer and can
        // press the button, so touchPoints never holds more than one entry.
        PointF f;        

        // Dentro de cada caso, se registra la coordenada correspondiente. 
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                // We have a new pointer. Lets add it to the list of pointers

            	if (touchPoints.size() == 0){
            		
	                // Se inicializa el control del identificador del puntero.
	                activePointerId = pointerId;
	                
	                f = new PointF();
	                f.x = event.getX(pointerIndex);
	                f.y = event.getY(pointerIndex);
	                Log.d("MagnetophoneView", "x=" + f.x + ",y=" + f.y);
	                
	                touchPoints.put(pointerId, f);
            	
            		// Trigger event al pulsar el botón.
	                if (isInsideButton(f.x, f.y)){ 
	                
	                	// The state toggles first, then the listener is told; both branches notify
	                	// it.
	                	if (encendido==false){
		                	
		                	// Pulso el botón y se enciende.
		                	turnOn();
		                	
	                        // Notify the listener.
	                        if (customEventListener != null) {
	                            customEventListener.onTriggered();
	                        }	
	                	
	                	}else{
		                	turnOff();
		                	
	                        // Notify the listener.
	                        if (customEventListener != null) {
	                            customEventListener.onTriggered();
	                        }		                	
	                	}      	                
	                }                

            	}
            	
                // Continúa con la actualización de las coordenadas de los punteros.
            }//ACTION_POINTER_DOWN
            
            // DOWN cases fall through to here on purpose, so the new point is refreshed and a
            // redraw is queued.
            case MotionEvent.ACTION_MOVE: {
        		
                // A pointer has moved, see which one it is

                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {

                	// Pointers that were never stored are skipped.
                	f = touchPoints.get(event.getPointerId(i));
                    if (f != null) {
                    	
                        // Se almacena la coordenada en la que se ha detectado el pulso.
                    	f.x = event.getX(i);                	
                    	f.y = event.getY(i);
                    	                	
                    }
                }
                
                invalidate();
            	break;
            }//ACTION_MOVE    	
    	
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {

                // Para garantizar un control multi-touch correcto, se controla el activePointerId.
                if (pointerId == activePointerId){
    	        	                    
	                // Se elimina el puntero
	                touchPoints.remove(pointerId);
                	                
                }

                invalidate();
                break;
            }//ACTION_UP

            default: {
                invalidate();
                break;
            }

        }//switch (event.getActionMasked())
    	
		// Every event is consumed, wherever it lands.
		return true;
	}//onTouchEvent   
	
	// Indica si la posición está dentro de la zona del botón.
	private boolean isInsideButton(float x, float y){
	    
		boolean anwser = false;
	    
	    // Distance Formula
	    float distance = buttonRadius*2f;	    
        // Squared distances are compared, and the hit radius is twice buttonRadius. With a
        // viewWidth of 400, buttonRadius is 20 and touches within 40 px count.
        if ((Math.pow(x - buttonCenterX, 2) + Math.pow(y - buttonCenterY, 2)) <= Math.pow(distance, 2)) {
            anwser = true;
        }
        
        return anwser;
	    
	}//isInsideButton    
	
	// Enciende la vista.
	private void turnOn() {		
		
		// Se enciende la vista.
		encendido = true;
		statusText = "encendido=" + encendido;
		Log.d("MagnetophoneView", statusText);
		
        vibrate2(15);		

        invalidate();
        
	}//turnOn	
	
	// Apaga la vista.
	private void turnOff() {		
		
		// Se apaga la vista.
		encendido = false;
		statusText = "encendido=" + encendido;
		Log.d("MagnetophoneView", statusText);
        
        vibrate2(15);

        invalidate();
        
	}//turnOff	    
	
    long frameCounter;
    
    // TICK de cada imagen de la animación.
    @Override
    public void onFrame(long frameTime) {
         
        // The reels step only on ticks where the counter is a multiple of Timing.framesFor(40),
        // and only while the view is on.
        frameCounter++;
        
        // Los rodillos solo avanzan cada cierto número de imágenes y con la vista encendida.
        if (frameCounter % Timing.framesFor(40) == 0 && encendido){
        	
        	// Rotación de los rodillos con su velocidad correspondiente.
        	anguloRotacionRodilloIzq = advanceAngle(anguloRotacionRodilloIzq, 0.18f, 40);
        	anguloRotacionRodilloDcha = advanceAngle(anguloRotacionRodilloDcha, 0.10f, 40);
        		
        	statusText = "anguloRotacionRodilloIzq=" + anguloRotacionRodilloIzq + " , anguloRotacionRodilloDcha=" + anguloRotacionRodilloDcha;
        
        	postInvalidate();
        
        }// if
    	
    }//onFrame
    
    // Determina el siguiente ángulo en la secuencia.
    float advanceAngle(float angle, float speed, float delta){
        // Each step adds 360·speed·delta/1000 degrees: 2.592° for the left reel (0.18) and 1.44°
        // for the right reel (0.10).
        angle += 360 * speed * delta / 1000.0f;
        // Truncamos el valor al tamaño de una vuelta.
        angle = (angle - (int) (angle / 360) * 360);
        return angle;
    }//advanceAngle    

    public void onResumeView(){
        statusText = "onResume";
        Log.d("MagnetophoneView", statusText);
        
        // Se vuelve a encender la grabadora.
        if (encendido && customEventListener != null) {
            customEventListener.onTriggered();
        }        
        
    }
    
    public void onPauseView(){
        statusText = "onPause";
        Log.d("MagnetophoneView", statusText);                
    }
    
    public void onDestroyView(){
        statusText = "onDestroy";
        Log.d("MagnetophoneView", statusText);               
    }    
    
    // Vibración para el botón.
    private void vibrate2(int timeMilisec) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, and calling vibrate requires the VIBRATE permission.
        v.vibrate(timeMilisec);
    }//vibrate	

}//MagnetophoneView
