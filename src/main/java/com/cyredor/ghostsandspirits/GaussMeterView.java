package com.cyredor.ghostsandspirits;

import android.content.Context;
import android.util.AttributeSet;

/** 
* Vista personalizada de un medidor analógico de campo electromagnético.
*  
*/
public class GaussMeterView extends GaugeBaseView implements TickListener {

	// Variable auxiliar que almacena el texto de depuración.
	private String debugText = "";

	// CONSTRUCTOR
	public GaussMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	// FUNCIONES PÚBLICAS
	
	// Enciende la vista de forma manual.
	@Override
	void activate(){
		
		// Simulacion: se actualiza el valor de la medida a 0.
		measuredValue=0;
		
		// Se cambia el estado del widget: encendido.
		encendido = true;
		
		// Se informa a la actividad (o pantalla) que muestra el widget.
		if (gaugeListener != null){
			// The listener is notified before the vibration starts and before the redraw is
			// queued.
			gaugeListener.onActivated(); 
		}			
		
		debugText = "encendido=" + encendido;
		
		// Se llama al método de estimular la vibración del sensor.
		stimulateVibration();
		
		// Se pinta la vista.
		postInvalidate();
	}

	// TICK de una nueva imagen de la animación.
	@Override
	public void onFrame(long frameTime) {
					
		// The debug text is refreshed on every tick, even while the meter is off.
		debugText = "triggerVersionPROTiempoAcumuladoMsg=" + triggerVersionPROTiempoAcumuladoMsg + ", triggerVersionPROActivado=" + triggerVersionPROActivado;
		
		// Si está activada la vista, la animación debe avanzar.
		if (encendido && alertLevel>0){

			// Determinación de si por temporizador, hay que hacer parpadear el indicador.
			currentTime= System.currentTimeMillis();
						

								// A blink fires once at least blinkInterval ms have passed since
								// the last one; this check only runs while encendido is set and
								// alertLevel is above zero.
								if (currentTime - lastBlinkTime >= blinkInterval){
		
									// Resetting to the current time, rather than adding
									// blinkInterval, means a late tick pushes later blinks back
									// instead of making them catch up.
									lastBlinkTime =currentTime;						
		
									// Se informa a la actividad (o pantalla) que muestra el widget.
									if (gaugeListener != null){            
									   gaugeListener.onBlink();                   
									}                            
									
								}     
			
		}//if encendido...

	}
		
}//GaussMeterView
