package com.cyredor.ghostsandspiritspro;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.Random;

// El SoundPool es el software encargado de la gestión de los sonidos
public class SoundManager {
	
	SoundPool soundPool;
	Activity activity;
	
	int buttonSoundId;
	int beepSoundId;
	int scannerSoundId;
	int scannerStreamId;
	int magnetophoneSoundId;
	int magnetophoneStreamId;
	int geigerSoundId;
	int geigerStreamId;
	int noiseSoundId;
	int whooshSoundId;
	int sonarSoundId;

	//IDs de los sonidos de temblor
	int[] quakeSoundIds;
	
	//IDs de los sonidos
	int[] voiceSoundIds;
	
	//IDs de los sonidos
	int[] laughSoundIds;
	
	//IDs de los sonidos
	int[] horrorSoundIds;
		
	Random random;
	String lastAction = "";
	
	public static boolean muted = false;
		
	public SoundManager(Activity activity) {
		this.activity = activity;
	}
	
	// Carga todos los sonidos
	void loadSounds() {
		
    	random = new Random();
		// At most 8 streams play together; a further play stops the lowest-priority one.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    	activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
		// Loading is asynchronous; ids are returned now but playback before loading finishes is
		// silent.
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		
		// Precarga los diferentes sonidos
		buttonSoundId = soundPool.load(activity.getApplicationContext(), R.raw.button_29, 1);
		beepSoundId = soundPool.load(activity.getApplicationContext(), R.raw.beep, 1);
		whooshSoundId = soundPool.load(activity.getApplicationContext(), R.raw.whoosh, 1);
		sonarSoundId = soundPool.load(activity.getApplicationContext(), R.raw.sonar2, 1);
		noiseSoundId = soundPool.load(activity.getApplicationContext(), R.raw.noise, 1);
		
		//Se cargan las arrays de sonidos
		this.quakeSoundIds = new int[1];
		this.quakeSoundIds[0] = soundPool.load(activity.getApplicationContext(), R.raw.temblor_fantasmal2, 1);
		
		//Se cargan las arrays de sonidos
		this.voiceSoundIds = new int[4];
		
		this.voiceSoundIds[0] = soundPool.load(activity.getApplicationContext(), R.raw.ayudame, 1);
		this.voiceSoundIds[1] = soundPool.load(activity.getApplicationContext(), R.raw.caja_musical, 1);
		this.voiceSoundIds[2] = soundPool.load(activity.getApplicationContext(), R.raw.marcha_nupcial, 1);
		this.voiceSoundIds[3] = soundPool.load(activity.getApplicationContext(), R.raw.perdoname, 1);
		
		//Se cargan las arrays de sonidos
		this.laughSoundIds = new int[3];
		
		this.laughSoundIds[0] = soundPool.load(activity.getApplicationContext(), R.raw.risas, 1);
		this.laughSoundIds[1] = soundPool.load(activity.getApplicationContext(), R.raw.alien, 1);
		this.laughSoundIds[2] = soundPool.load(activity.getApplicationContext(), R.raw.soplido, 1);

		//Se cargan las arrays de sonidos
		this.horrorSoundIds = new int[3];
		
		this.horrorSoundIds[0] = soundPool.load(activity.getApplicationContext(), R.raw.risa_payaso2, 1);
		this.horrorSoundIds[1] = soundPool.load(activity.getApplicationContext(), R.raw.grito2, 1);
		this.horrorSoundIds[2] = soundPool.load(activity.getApplicationContext(), R.raw.muerte, 1); 


	}
	
	// Reproduce el sonido que toque
	public void playSound(int ghostType, int ghostId) {
	    if (soundPool != null)
	    {
	    	int sound = 0; //Varible sonido
	    	
	    	if (ghostType == GhostTypes.typeRed) {
	    		// quakeSoundIds has one entry, so this only works if defaultLevel is 0.
	    		if (ghostId == LevelDefaults.defaultLevel)
	    			sound = quakeSoundIds[LevelDefaults.defaultLevel];
	    	} else if (ghostType == GhostTypes.typeOrange) {
		    	if (ghostId == VoiceIndex.first)
	    			sound = voiceSoundIds[VoiceIndex.first];
	    		else if (ghostId == VoiceIndex.second)
	    			sound = voiceSoundIds[VoiceIndex.second];
	    		else if (ghostId == VoiceIndex.third)
	    			sound = voiceSoundIds[VoiceIndex.third];
	    		else if (ghostId == VoiceIndex.fourth)
	    			sound = voiceSoundIds[VoiceIndex.fourth];
	    	} else if (ghostType == GhostTypes.typeDarkRed) {
	    		if (ghostId == ModeStates.stateRunning) //Si está corriendo
	    			sound = laughSoundIds[ModeStates.stateRunning];
	    		else if (ghostId == ModeStates.statePaused) //Si está pausado
	    			sound = laughSoundIds[ModeStates.statePaused]; 
	    		else if (ghostId == ModeStates.stateIdle) //Si está inactivo
	    			sound = laughSoundIds[ModeStates.stateIdle];	
	    	}
	    	
	        if (sound >0)
	        	soundPool.play(sound,1,1,0,0,1f);
	    }
	    
	}
	
	// Reproduce la risa de payaso
	public void playClownLaugh() {
	    if (soundPool != null)
	    {
	        // A zero id triggers a load instead of playback, so the first call after a failed load
	        // is silent.
	        if (horrorSoundIds[0] > 0)
	        	soundPool.play(horrorSoundIds[0],1,1,0,0,1f);
	        else {
	        	horrorSoundIds[0] = soundPool.load(activity.getApplicationContext(), R.raw.risa_payaso2, 1);
	    	}	
	    }
	}
	
	//Reproduce el grito
	public void playScream() {
	    if (soundPool != null)
	    {
	        if (horrorSoundIds[1] > 0)
	        	soundPool.play(horrorSoundIds[1],1,1,0,0,1f);
	        else {
	        	horrorSoundIds[1] = soundPool.load(activity.getApplicationContext(), R.raw.grito2, 1);
	    	}	
	    }
	}
	
	//Reproduce el sonido de muerte
	public void playDeath() {
	    if (soundPool != null)
	    {
	        if (horrorSoundIds[2] > 0)
	        	soundPool.play(horrorSoundIds[2],1,1,0,0,1f);
	        else {
	        	horrorSoundIds[2] = soundPool.load(activity.getApplicationContext(), R.raw.muerte, 1);
	    	}
	    }
	}

	//Carga el sonido del scanner
	public void startScannerSound() {
		  // Only loads the sound; its stream id is never stored here, so stopScannerSound stops
		  // whatever scannerStreamId holds.
		  lastAction = "playGaussMeterONSound";
		  Log.d("Sonidos", lastAction);
	      if (soundPool != null && scannerSoundId == 0)
	      {
	    	  scannerSoundId = soundPool.load(activity.getApplicationContext(), R.raw.scanner4, 1);
	      }
	}
	
	//Detiene el sonido del scanner
	public void stopScannerSound() {
		  lastAction = "playGaussMeterOFFSound";
		  Log.d("Sonidos", lastAction);
	      if (soundPool != null)
	      {
	    	  soundPool.stop(scannerStreamId);
	    	  // The id is cleared only when unload succeeds, so a failed unload blocks a new load
	    	  // in startScannerSound.
	    	  if (soundPool.unload(scannerSoundId)) {
	    		  scannerSoundId = 0;
	    	  }
	      }
	}
	
	//Reproduce el sonido del beep del scanner
	public void playScannerBeep() {
		  lastAction = "playGaussMeterBeepSound";
		  Log.d("Sonidos", lastAction);
	      if (soundPool != null && beepSoundId > 0)
	      {
	          // Played at 40% volume on both channels.
	          soundPool.play(beepSoundId,0.4f,0.4f,0,0,1f);
	      }
	}
	
	//Carga el sonido de la cámara
	public void startGeigerSound() {
		  lastAction = "playCamaraONSound";
		  Log.d("Sonidos", lastAction);
	      if (soundPool != null && geigerSoundId == 0)
	      {
	    	  geigerSoundId = soundPool.load(activity.getApplicationContext(), R.raw.geiger, 1);
	      }
	}
	
	//Detiene el sonido de la cámara
	public void stopGeigerSound() {
		  lastAction = "playCamaraOFFSound";
		  Log.d("Sonidos", lastAction);
	      if (soundPool != null)
	      {
	    	  soundPool.stop(geigerStreamId);
	    	  // Same rule as the scanner: the id resets only on a successful unload.
	    	  if (soundPool.unload(geigerSoundId)) {
	    		  geigerSoundId = 0;
	    	  }
	      }
	}
	
	//Reproduce el sonido para el botón
	public void playButtonSound() {
		  lastAction = "playBotonSound";
		  Log.d("Sonidos", lastAction);
	      if (soundPool != null && buttonSoundId > 0)
	      {
	        soundPool.play(buttonSoundId,1,1,0,0,1f);
	      }
	}
	
	// Carga el sonido de la cinta magnética
	public void startMagnetophone() {
	      // Loads once; repeated calls do nothing while the id is non-zero.
	      if (soundPool != null && magnetophoneSoundId == 0)
	      {
	    	  magnetophoneSoundId = soundPool.load(activity.getApplicationContext(), R.raw.magnetophone, 1);
	      }
	}
	
	// Detiene el sonido de la cinta magnética
	public void stopMagnetophone() {
	      if (soundPool != null)
	      {
	    	  soundPool.stop(magnetophoneStreamId);
	    	  if (soundPool.unload(magnetophoneSoundId)) {
	    		  magnetophoneSoundId = 0;
	    	  }
	      }
	}
	
	// Reproduce el sonido de ruido
	public void playNoise() {
	      if (soundPool != null && noiseSoundId > 0)
	      {
	        soundPool.play(noiseSoundId,1,1,0,0,1f);
	      }
	}

	// Reproduce el sonido de pulso
	public void playWhoosh() {
	      if (soundPool != null && whooshSoundId > 0)
	      {
	        soundPool.play(whooshSoundId,1,1,0,0,1f);
	      }
	}
	
	// Reproduce el sonido del sonar
	public void playSonar() {
	      if (soundPool != null && sonarSoundId > 0)
	      {
	        soundPool.play(sonarSoundId,1,1,0,0,1f);
	      }
	}
	
	//Libera el sonido
	void releaseSoundPool() {
	      if (soundPool != null)
	      {
	        // After release every id is stale; the lazily loaded ones are cleared so that the start
	        // methods load them again in the next pool.
	        soundPool.release();
	        soundPool = null;
	        scannerSoundId = magnetophoneSoundId = geigerSoundId = 0;
	      }
	}
	
	//Se ejecuta el método pausa
	public void pause() {
		lastAction = "pause";
		Log.d("Sonidos", lastAction);
		this.releaseSoundPool();
	}

	//Reanuda cargando de nuevo los sonidos
	public void resume() {
		lastAction = "resume";
		Log.d("Sonidos", lastAction);
		// Builds a new pool and reloads every preloaded sound; lazily loaded ones load on their
		// next start.
		this.loadSounds();
	}

}
