package com.example.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyredor.ghostsandspiritspro.MainFragmentActivity;
import com.cyredor.ghostsandspiritspro.R;

public class MoreAppsActivityNoAds extends Activity
{

	
	boolean inMainFlow=true; //cuando es false es porque alguna tarea temporal iniciada desde la activity ha comenzado
	
    String logMessage; 
    static public String packageName; //El nombre del paquete en caso de que se quiera compartir la app
    
    Button shareButton; //Para controlar si se toca el boton
   
    RelativeLayout startAppLayout;
    TextView privacyPolicyView;
    
    
    
    
    /** 
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
   @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Vamos a forzar a que siempre se vea
        //la aplicación en su forma 'normal' sin girar.
    	
    	
        //Esconde la barra de titulo y notificaciones
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_moreapps);
        inMainFlow=true;
        // Static so shareApp can build the store link; it holds this app's own package name once
        // onCreate has run.
        packageName=getApplicationContext().getPackageName();
        // Views must be bound before listeners are set, or setClickListeners would dereference
        // null fields.
        bindViews();
        setClickListeners();
     
       
    }
    
    
    public void shareApp( ) 
    {
    	inMainFlow=false;
    	//Comienza una transicion a otra activity 
    	
        
        
        try
        {
        	Intent shareIntent=new Intent("android.intent.action.SEND");
        	// NO_HISTORY keeps the share target off the back stack, so returning lands back on
        	// this screen.
        	shareIntent.addFlags(  Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
        	shareIntent.setType("text/plain");
        	
        	// The web store link is used instead of a market: URI so recipients without the store
        	// app can still open it.
        	String txt=getString(R.string.etiqueta_sharebody)
        			+"\r\n\r\n"
        			+"https://play.google.com/store/apps/details?id="+packageName; 
            //Se añade el link en formato web, no como market.
        	
        	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.etiqueta_sharesubject));
        	shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
        	// The chooser lets the user pick a target each time; if no target can start, the
        	// exception is swallowed and the screen stays as it is.
        	startActivity(Intent.createChooser(shareIntent,getString(R.string.etiqueta_shareby) )  );	
        	
        }
        catch(Exception err)
        {
        	//Si por alguna razon no han podido hacer el intent, se ignora
        }
    }
    
    
    
    public void openMarketPage()
    {
    	inMainFlow=false;
    	try
    	{
    		// A market: URI only resolves where a store app is installed; otherwise startActivity
    		// throws and the catch leaves the screen unchanged.
    		Uri uri=Uri.parse("market://search?q=pub:SAMPLEDEV");
    		
    		Intent marketIntent=new Intent(Intent.ACTION_VIEW,uri);
    		marketIntent.addFlags(  Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
    		
    		startActivity(marketIntent);
    	}
    	catch(Exception err)
    	{
    		//Si el intent no pudo realizarse, se ignora
    	}
    
    }
    
   
    
 
    
    //Busca las referencias a los objetos en la jerarquia de vistas
    private void bindViews() 
	{ 
    	shareButton=(Button)findViewById(R.id.compartir_button); 	
    	
    	startAppLayout=(RelativeLayout)findViewById(R.id.StartAppLayout);
    	privacyPolicyView=(TextView)findViewById(R.id.privacyPolicyTextView);
    
	}
    
    
	private void setClickListeners()
	{
		
		shareButton.setOnClickListener(new View.OnClickListener()
			{
    			@Override
    			public void onClick(View view) 
    			{
    				shareApp();			
    			}	
     		}
		);
		
		
		startAppLayout.setOnClickListener( new View.OnClickListener() 
    	{

			@Override
			public void onClick(View v)
			{
				goToMainActivity();
			}
		});
		
		
		privacyPolicyView.setOnClickListener( new View.OnClickListener() 
    	{

			@Override
			public void onClick(View v)
			{
				// This launch is not wrapped in try, so a device with no browser would crash here,
				// unlike the share and market actions.
				Intent i=new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.sampledev.example/privacy_policy/sampledev_privacy_policy.html"));
				startActivity(i);
			}
		});
		
	}
    
	
	/**
	 * Resets inMainFlow because leaving for the main activity is the normal path, not a temporary
	 * task.
	 */
	void goToMainActivity()
	{
		 inMainFlow=true;
		 startActivity(new Intent(this, MainFragmentActivity.class)); 
	}
       
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.moreapps_menu, menu);
        return true;
    }
    
    
   
    
    @Override
	protected void onPause()
	{
		super.onPause();
		
	}
   
    
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Returning false for unknown ids lets the framework handle other menu items.
    	boolean res = true;
    	
        switch ( item.getItemId() ) 
        {
            case R.id.menu_compartir:
            	shareApp();
                break;
            case R.id.menu_mas_aplicaciones:
            	openMarketPage();
            	break;
            default:
            	// No break is needed here; this is the last branch of the switch.
            	res =  false;
            	
        }
        
        return res;
        
    }
    
 
    
    @Override
	protected void onResume()
	{
		super.onResume();
	    
	    
	}
	
    
    
    @Override
    protected void onDestroy()
    {
    	logMessage="onDestroy";
        Log.d("MoreAppsActivity", logMessage);
        
        super.onDestroy();
    }
    
   
    
}
