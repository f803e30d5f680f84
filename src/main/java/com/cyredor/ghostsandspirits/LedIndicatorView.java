/*
 * Draws an LED as a filled circle in the on colour or a fixed grey, with a translucent white
 * ellipse as a highlight and a shared bitmap drawn over both. The colour and the starting state
 * come from XML attributes in the constructor; the setters change them and ask for a redraw.
 * onMeasure fits the bitmap's aspect ratio inside the space it is given, and computeRadii derives
 * the circle centre and radius from that fitted size, which onDraw then uses.
 */
package com.cyredor.ghostsandspirits;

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

import com.cyredor.ghostsandspiritspro.R;

/** 
* Indicador de encendido en forma de LED. 
*  
*/
public class LedIndicatorView extends View {


    // Color para el estado de apagado.
    public static final int LED_OFF_COLOR = Color.parseColor("#FFADADAD");

    Paint onPaint;
    Paint glowPaint;

    private Context context;

    String debugText = "";

    // Color del LED ENCENDIDO. Se configura desde el layout XML.
    // Valor por defecto: ROJO.
    private int colorLED = Color.parseColor("#FFE62525");
    private int colorLEDValue;

    // Estado por defecto.
    private boolean encendidoDefault = false;
    private boolean encendido;

    // CONSTRUCTOR
    public LedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The attributes are read by index (0 is the colour, 1 is the on state), so they rely on
        // the order of the entries in the LEDIndicatorView styleable.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                com.cyredor.ghostsandspiritspro.R.styleable.LEDIndicatorView, 0, 0);

        // Obtengo las propiedades y especificaciones del custom property.
        colorLEDValue = attributes.getColor(0, colorLED);
        encendido = attributes.getBoolean(1, encendidoDefault);

        // The values are copied out before recycling, because the TypedArray must not be used
        // after recycle.
        attributes.recycle();

        // Inicialización de los objetos Paint.
        initPaints();

    }

    // FUNCIONES NECESARIAS PARA EL CUSTOM PROPERTY.

    public int getColorLED() {
        return colorLEDValue;
    }
    public void setColorLED(int exampleColor) {
        colorLEDValue = exampleColor;

        // Redraw.
        postInvalidate();
    }
    public void setEncendido(boolean is) {
        encendido = is;

        // Redraw.
        postInvalidate();
    }

    // Inicialización de los objetos Paint.
    private void initPaints() {

        screenDensity = getResources().getDisplayMetrics().scaledDensity;

        onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // This colour is overwritten on every draw by drawGlow, so this is only a starting value.
        onPaint.setColor(colorLEDValue);
        onPaint.setStrokeWidth(1);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStrokeWidth(1);
        // setColor also sets alpha, so the alpha has to come after it; 70 of 255 makes the
        // highlight translucent.
        glowPaint.setAlpha(70);

        // The static bitmap is decoded by the first instance only and reused by every later one.
        if(ledBitmap==null)
        {
            ledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.led_indicator);
        }

        if (ledBitmap != null) {
            bitmapWidth = ledBitmap.getWidth();
            bitmapHeight = ledBitmap.getHeight();
            bitmapAspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        }

    }//initPaints

    // Imagen compartida por todas las instancias.
    static Bitmap ledBitmap = null;

    int bitmapWidth, bitmapHeight;
    float bitmapAspectRatio;

    int centerX;
    int centerY;
    float radius;

    float screenDensity;
    float scaleX;
    float scaleY;

    int measuredWidth, measuredHeight;

    int drawWidth, drawHeight;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fits the bitmap ratio inside the measured size. For example, with a 100x200 bitmap
        // (ratio 0.5) and 300x400 measured, the result is 200x400. With 150x400 measured, the
        // width 200 is too wide, so the result becomes 150x300.
        drawHeight = measuredHeight;
        drawWidth = (int) (drawHeight * bitmapAspectRatio);
        if (drawWidth > measuredWidth) {
            drawWidth = measuredWidth;
            drawHeight = (int) (drawWidth / bitmapAspectRatio);
        }

        // In this class the scale only feeds the debug text.
        scaleX = (float) drawWidth / ledBitmap.getWidth() * screenDensity;
        scaleY = (float) drawHeight / ledBitmap.getHeight() * screenDensity;

        debugText = "escalaX=" + scaleX + " , escalaY=" + scaleY;

        // Recálculo del centro de la imagen de fondo.
        computeRadii();
    }

    void computeRadii() {

        // For drawWidth 200 this gives centerX (int)101.96 = 101 and radius (int)82.35 = 82; the
        // radius is truncated to a whole number even though it is stored as a float.
        centerX = (int) (drawWidth * 0.50980395f);
        centerY = (int) (drawHeight * 0.50980395f);
        radius = (int) (drawWidth * 0.4117647f);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The glow is drawn first, so the bitmap covers the circle everywhere except where its own
        // pixels let it show.
        drawGlow(canvas);

        drawBitmapLed(canvas);
    }

    void drawBitmapLed(Canvas canvas){

        if (canvas != null){
            canvas.drawBitmap(ledBitmap, null,
                    new Rect(0, 0, drawWidth, drawHeight), null);
        }

    }

    void drawGlow(Canvas canvas){

        // The colour is chosen on each draw, so setColorLED and setEncendido take effect on the
        // next redraw.
        if (encendido){
            // LED encendido, con el color correspondiente.
            onPaint.setColor(colorLEDValue);
        }else{
            onPaint.setColor(LED_OFF_COLOR);
        }

        // The highlight ellipse is 1.2 radii wide and 0.6 radii tall, centred half a radius above
        // the centre. With radius 82 and centerX 101, left is 51.8 and right is 150.2.
        float left = centerX - radius * 0.6f * 2 /2;
        float right = centerX + radius * 0.6f * 2 /2;
        float top = centerY - radius /2 - radius * 0.3f * 2 /2;
        float bottom = centerY - radius /2 + radius * 0.3f * 2 /2;

        // Dibujo el LED.
        canvas.drawCircle(centerX, centerY, radius, onPaint);
        // Coordenadas de la elipse.
        RectF oval = new RectF(left, top, right, bottom);
        // Se dibuja el brillo sobre el LED.
        canvas.drawOval(oval, glowPaint);


    }
	
}//LedIndicatorView
