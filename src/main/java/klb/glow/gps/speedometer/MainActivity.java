/*
 * Runs a GPS speedometer screen: a dial whose needle turns with speed, a digital readout, and a
 * text panel with position, top speed, distance, altitude and accuracy, optionally over a map.
 * onCreate reads the default preferences to size the dial, choose km/h or mph and a 1.2 speed
 * multiplier, then registers onLocationChange for GPS fixes and starts the expand runnable that
 * grows the dial and sweeps the needle. Each fix goes through onLocationChange, which adds to the
 * distance and top speed held in fields and animates the needle onward from currentDegree.
 * Returning from UserSettingActivity calls showUserSettings, which applies the same preferences to
 * the views again. onCreate also counts launches for a share prompt, shows a first-run cookie
 * notice and loads a banner ad whose personalization follows the consent stored by checkIfEurope.
 */
package klb.glow.gps.speedometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.DecimalFormat;

public class MainActivity extends ActionBarActivity {
	

	public TextView speed;
	public ImageView needle;
    /**
     * Bumped by expand while the dial grows and shown by onCreate and showUserSettings before any
     * fix arrives; expand sets it back to 0 when growth ends.
     */
    public int sp = 0;
    /**
     * Angle in degrees where the needle's last animation stopped; each new RotateAnimation starts
     * here, so the needle moves on from its current place instead of jumping.
     */
    private float currentDegree = 0.01f;
	private static final int RESULT_SETTINGS = 1;
    	private float res = 0.01f;
    /**
     * Created with the activity on the main thread, so the expand runnable it schedules may change
     * views.
     */
    private Handler mHandler=new Handler();
	
	public SharedPreferences sharedPrefs;
	
	 private LocationManager locmgr = null;
	 /**
	  * Highest speed seen since the activity was created, already multiplied into display units;
	  * showUserSettings does not reset it.
	  */
	 public double topSpeed = 0;
	 public RelativeLayout mainRl,rl,map_frag;
	 public ImageView quit,settings;
	 /**
	  * Full dial height in pixels (250, 350 or 537) taken from screenSize; expand grows rl until
	  * it passes this value. It stays 0 if screenSize holds any other string.
	  */
	 public int size;
	 public RotateAnimation ra;
	 /**
	  * Multiplier on every shown speed, top speed and distance: 1 normally, 1.2 when the compMode
	  * preference is on.
	  */
	 public double compMode=1;
	 public Typeface setFont ;
	 public TextView units,accy;
	 public String speedUnitsText = "",altText="",distText="";
	 /**
	  * s and t are scratch values for onLocationChange; un turns metres into the altitude and
	  * accuracy unit (1, or 3.28 for feet); totDist is the running distance in km or miles.
	  */
	 public double s,t,un,totDist;
	 /**
	  * -1 marks that no fix has arrived yet.
	  */
	 private long lastFixTime = -1;
	/**
	 * df rounds to whole numbers, df1 keeps up to three decimals for coordinates and df2 up to two
	 * for distance; all are created in onCreate, so no fix may be formatted before then.
	 */
	public DecimalFormat df,df1,df2,df3;
	public Dialog dialogOne;
	public Dialog enableGps;
	private static View view;
	public TextView info,t2;
	public boolean showPersonalizedAds = false;
	public SharedPreferences gdprSettings;
	 
	 
	 
	 
	/**
	 * Receives GPS fixes; onCreate and onResume register it and onPause removes it, so fields it
	 * updates only change while the screen is in the foreground.
	 */
	LocationListener onLocationChange=new LocationListener() {
	        
	        @Override
	        public void onLocationChanged(Location loc) {


	        	
				/*
				 * work distance out
				 */
	        	//calculate distance through splitting into small parts of s and adding to total
	        	loc.hasSpeed();
				// Each fix adds this product to totDist, scaled the same way as the shown speed;
				// t is the hours since the previous fix, so the first fix adds nothing.
				t = lastFixTime < 0 ? 0 : (loc.getTime() - lastFixTime) / 3600000.0;
				// Stored only after t has used the previous time; storing it first would make
				// every t zero and no distance would add up.
				lastFixTime = loc.getTime();
				// Example: 10 m/s in km/h mode with compMode 1 and fixes 1000 ms apart gives t =
				// 1/3600 h and s = 10 × 3.6 × 1/3600 = 0.01 km; in mph mode the same fix adds
				// about 0.0062 miles.
				s = loc.getSpeed()*speedUnits*compMode*t;

				 totDist+=s;
	        	
	        	//set max speed
	        	if(loc.getSpeed()*speedUnits*compMode >topSpeed){
	            	topSpeed = loc.getSpeed()*speedUnits*compMode;
	            }
	        	
	        	// Altitude has 38 taken off before scaling; for example 100 m in feet mode shows
	        	// (100 − 38) × 3.28 ≈ 203 ft after df rounds it.
	        	String latlong = "Lat: "+df1.format(loc.getLatitude())+"\nLong: " 
						+df1.format(loc.getLongitude())+"\nTop sp: "+df.format(topSpeed)+speedUnitsText+"\nDist: "+df2.format(totDist)+distText+"\n"+"Alt: "+df.format((loc.getAltitude()-38)*un)+altText;
	        
	        	info.setText(latlong);
	        	accy.setText("Accuracy: "+df.format(loc.getAccuracy()*un)+altText);
	        	
	        	speed.setText((df.format(loc.getSpeed()*speedUnits*compMode)));
		         locmgr.requestLocationUpdates( LocationManager.GPS_PROVIDER,1000, 10, onLocationChange);
		         /**
		          * needle control 
		          */
		         float kmh = round((float) (loc.getSpeed()/.277)) ;
		       
		         // Maps km/h onto degrees with 0 km/h at -130, 130 km/h straight up at 0 and 260
		         // km/h at +130; 36.1 km/h gives -93.9. Pivot is the centre of the needle image.
		         ra = new RotateAnimation(currentDegree,kmh-130, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			
		         ra.setDuration(210);
			     // Keeps the needle at the end angle; without it the needle would snap back to its
			     // layout rotation after 210 ms.
			     ra.setFillAfter(true);
			    
			     needle.startAnimation(ra);
			     // Saved so the next fix animates from where this one stops.
			     currentDegree = kmh-130;
			 
	        	
	        }

	        @Override
	        public void onProviderDisabled(String provider) {
	        	Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
	             
	        }

	        @Override
	        public void onProviderEnabled(String provider) {
	             
	             
	        }

	        @Override
	        public void onStatusChanged(String provider, int status, Bundle extras) {
                 
	        }

	}; 
	 protected static String SINGLE_LOCATION_UPDATE_ACTION = "example.places.SINGLE_LOCATION_UPDATE_ACTION";
	protected Criteria criteria;
	protected PendingIntent singleUpatePI;
	protected Context context;


	   /**
	    * Grows the dial from its collapsed height in 12 px steps, then sweeps the needle once and
	    * stops rescheduling itself.
	    */
	   private Runnable expand = new Runnable() {   
		    
		    @Override
		    public void run() {              
		    	
		    	 // Reposting comes first on purpose: the removeCallbacks in the else branch then
		    	 // cancels this pending post. If the order were swapped, the runnable would never
		    	 // stop.
		    	 mHandler.postDelayed(this, 12);
		    	 // Example with size 350 starting at 30 px: heights go 30, 42, … 354, so the 28th
		    	 // run takes the else branch after about 28 × 12 ms.
		    	 if(rl.getLayoutParams().height <=size){   
			    	 sp+=15;
			    	
			         speed.setText("---");
			         rl.getLayoutParams().height +=12;
		    	 } 
		    	 else{
		    		 // One full sweep from +130 back to the -130 rest angle over a second.
		    		 ra = new RotateAnimation(130,-130, Animation.RELATIVE_TO_SELF, 0.5f, 
		    				 Animation.RELATIVE_TO_SELF,0.5f);
		    	 
			         ra.setDuration(1000);
				     ra.setFillAfter(true);
				     needle.startAnimation(ra);
				     mHandler.removeCallbacks(expand);
				     sp=0;
				     // Clamps the overshoot of the last step (354 back to 350) to the exact size.
				     rl.getLayoutParams().height =size;
		    	 } 
		    }	
		}; 


 
	 
	 
	 
		 public double v = 0;
		 /**
		  * Multiplies raw m/s into display units; stays 0, so every speed reads 0, until onCreate
		  * sets it.
		  */
		 public double speedUnits = 0;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefs.edit();
		this.setContentView(R.layout.activity_main);
		
		// When the map option is on, the map layout replaces the plain one, and every findViewById
		// below looks it up in that layout.
		if(sharedPrefs.getBoolean("show_map", false)){
			this.setContentView(R.layout.activity_map);
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	       // Any exception while getting the map or enabling the location layer only shows a
	       // toast, and the rest of onCreate still runs.
	       try{// Gets the GoogleMap from the fragment and enables the location layer
	        GoogleMap mapp = fm.getMap();
	        mapp.setMyLocationEnabled(true);
	       }
	       catch(Exception e){
	    	    Toast.makeText(getApplicationContext(), "Can't get map", Toast.LENGTH_SHORT).show();
	       }
		}

		//hide action bar and keep the screen on
		getSupportActionBar().hide();
		// Stops the screen from dimming while the speedometer is shown; onResume adds the flag
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		mainRl= (RelativeLayout)findViewById(R.id.mainRl);
	    rl = (RelativeLayout)findViewById(R.id.speedo);
	    
	    quit = (ImageView)findViewById(R.id.quit);
	    settings = (ImageView)findViewById(R.id.settings);
	    map_frag = (RelativeLayout)findViewById(R.id.map_frag);
	    
	    speed = (TextView)findViewById(R.id.speed);
 
	    
	    info =(TextView)findViewById(R.id.info);
	    accy=(TextView)findViewById(R.id.accy);
	    
	// Each screenSize choice sets fixed pixel sizes for the dial, container, buttons and info
	// text; expand later uses size as its target.
	if(sharedPrefs.getString("screenSize","2").equals("1")){
	    size = 250;
	  
	    mainRl.getLayoutParams().height =250;
	    mainRl.getLayoutParams().width =550;
	   
	    rl.getLayoutParams().height =250;
	    rl.getLayoutParams().width =250;
	    quit.getLayoutParams().height =40;
	    quit.getLayoutParams().width =quit.getLayoutParams().height;

	    settings.getLayoutParams().height =40;
	    settings.getLayoutParams().width =quit.getLayoutParams().height;
	    info.getLayoutParams().width =150;
	    info.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
	    info.setTextSize(12);
	 }
	   if(sharedPrefs.getString("screenSize","2").equals("2")){
		    size = 350;
		  
		    mainRl.getLayoutParams().height =350;
		    mainRl.getLayoutParams().width =750;
		   
		    rl.getLayoutParams().height =350;
		    rl.getLayoutParams().width =350;
		    quit.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
		    quit.getLayoutParams().width =quit.getLayoutParams().height;

		    settings.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
		    settings.getLayoutParams().width =quit.getLayoutParams().height;
		    info.getLayoutParams().width =150;
		    info.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
		    info.setTextSize(15);
	    }
	   if(sharedPrefs.getString("screenSize","2").equals("3")){
		    size = 537;
		  
		    mainRl.getLayoutParams().height =537;
		    mainRl.getLayoutParams().width =1150;
		   
		    rl.getLayoutParams().height =537;
		    rl.getLayoutParams().width =537;
		    quit.getLayoutParams().height =70;
		    quit.getLayoutParams().width =quit.getLayoutParams().height;

		    settings.getLayoutParams().height =70;
		    settings.getLayoutParams().width =quit.getLayoutParams().height;
		    info.getLayoutParams().width =210;
		    info.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
		    info.setTextSize(17);
	    } 
	

	   // Adds one to a launch counter on each onCreate; the share dialog below shows only when the
	   // count equals exactly 4, so it appears once.
	   SharedPreferences.Editor ed = sharedPrefs.edit();
	   ed.putInt("someValue", sharedPrefs.getInt("someValue",0)+1);
	   ed.commit();
	   		//show rate and share dialog
	       

				if(sharedPrefs.getInt("someValue",0)==4){
					 		dialogOne = new Dialog(this);
					        dialogOne.setTitle("Share with friends!");
					        dialogOne.setContentView(R.layout.share);
					        dialogOne.setCancelable(true);
					                dialogOne.show();
					        
					         ImageView image2 = (ImageView) dialogOne.findViewById(R.id.yes);
					         image2.setOnClickListener(new View.OnClickListener() {
					                 
					                 @Override

					         public void onClick(View arg0) {

					        	 		Intent intent = new Intent(Intent.ACTION_VIEW);
										 		// Opens this package's store page, then closes the
										 		// dialog.
										 		intent.setData(Uri.parse("market://details?id=klb.glow.gps.speedometer"));
										 		startActivity(intent);
										 		dialogOne.cancel();}});
					         image2 = (ImageView) dialogOne.findViewById(R.id.no);
					         image2.setOnClickListener(new View.OnClickListener() {
					                 
					                 @Override
					         public void onClick(View arg0) {
					        	 dialogOne.cancel();
					         }});
					         image2 = (ImageView) dialogOne.findViewById(R.id.stars);
					         image2.setOnClickListener(new View.OnClickListener() {
					                 
					                 @Override
 
					         public void onClick(View arg0) {
					        	 Intent intent = new Intent(Intent.ACTION_VIEW);
										 intent.setData(Uri.parse("market://details?id=klb.glow.gps.speedometer"));
										 startActivity(intent);
										 dialogOne.cancel();}});
					         
					         
					        

						 }
				

				 		
	    AdView adView = (AdView) this.findViewById(R.id.adView);
		// Separate preferences file holding the cookie and consent flags, apart from the settings
		// shown in UserSettingActivity.
		gdprSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);
		 
		// Runs before showPersonalizedAds is read, so a first launch in a listed country already
		// sends the non-personalized request; the answer to its dialog only affects ad requests on
		// later launches.
		checkIfEurope();
								
				 showPersonalizedAds = gdprSettings.getBoolean("showPersonalizedAds", true);
				 
				 
				 
				 
				 if(showPersonalizedAds){
				 AdRequest request = new AdRequest.Builder()
				 .addTestDevice("BAFFC9817BFC31ACDE15942BB202516F")  
				 .build();

				 adView.loadAd(request);
				 } 
				 
			else{
				 
				 Bundle extras = new Bundle();
				 // The npa extra asks the AdMob adapter for non-personalized ads.
				 extras.putString("npa", "1");AdRequest request2 = new AdRequest.Builder()
				 .addTestDevice("BAFFC9817BFC31ACDE15942BB202516F")  
				 .addNetworkExtrasBundle(AdMobAdapter.class, extras)
				 .build();  

				 adView.loadAd(request2);
				 
			
						      	 
			}
			// Shown on each launch until its button is pressed; dismissing it another way leaves
			// isFirstRun true, so it shows again next time.
			cookieMessage(); 
	    	
		
 
		    needle =(ImageView)findViewById(R.id.needle); 
		    
		    if(!sharedPrefs.getBoolean("compMode", false)){
			    compMode =1;
			    }else{       
			    compMode =1.2;
			    
		    } 
 
		    speed.setTextColor(Color.parseColor("#28F7FE"));
	       
		    speed.setText(""+sp);
		    setFont = Typeface.createFromAsset(getAssets(),"fonts/eras.ttf");
		    speed.setTypeface(setFont);
		    
		    units = (TextView)findViewById(R.id.units);
		    units.setTypeface(setFont);
		    
		    
		    // speedUnits multiplies the raw m/s value: 10 m/s shows as 22 in mph mode and 36 in
		    // km/h mode. un scales the metre altitude and accuracy; 3.28 gives feet.
		    if(sharedPrefs.getBoolean("prefSendReport", false)){
		    	 //km/h to mph
		    	speedUnits = 2.237;
		    	units.setText("MPH");
		    	speedUnitsText = " mph";
		    	altText = "ft";
		    	distText = " mil";
		    	un = 3.28;
		    	// sel_units picks a dial face printed in the chosen unit; otherwise the plain
		    	// speedo face is used.
		    	if(sharedPrefs.getBoolean("sel_units", false)){
		    	    rl.setBackgroundResource(R.drawable.speedo_mil);
		    	    }else{
		    	    rl.setBackgroundResource(R.drawable.speedo);
		    	    
		    	    }
		    	
		    }else{
		    	if(!sharedPrefs.getBoolean("prefSendReport", false)){
		    		speedUnits = 3.6;
			    	units.setText("KM/H");
			    	speedUnitsText = " kmh";
			    	altText = "m";
			    	distText = " km";
			    	un = 1;
			    	if(sharedPrefs.getBoolean("sel_units", false)){
			    	    rl.setBackgroundResource(R.drawable.speedo_km);
			    	    }else{
			    	    rl.setBackgroundResource(R.drawable.speedo);
			    	    
			    	    }
		    	}
		    }

		    quit.setOnClickListener(new View.OnClickListener() {
                @Override
            	public void onClick(View arg0) {
                           
                	// finish followed by System.exit ends the whole process, not just this screen.
                	finish();
                	System.exit(0);
                }
            });
		    
		    settings.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View arg0) {
                            
                	Intent i = new Intent(MainActivity.this, UserSettingActivity.class);  
                 	// The result comes back through onActivityResult, which applies the new
                 	// settings to this screen.
                 	startActivityForResult(i, RESULT_SETTINGS);      
                }
            });
		    
		    
         	  // A 5 ms turn that puts the needle at its -130 rest angle right away; fillAfter
         	  // keeps it there.
         	  ra = new RotateAnimation(0, -130, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
              ra.setDuration(5);
    	      ra.setFillAfter(true);
    	      needle.startAnimation(ra);
         	
          	  locmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
 
       
		        
		    
		    // Asks for GPS fixes at most once per 1000 ms and only after 10 m of movement, so a
		    // stationary device may get no new fixes.
		    locmgr.requestLocationUpdates( LocationManager.GPS_PROVIDER,1000, 10, onLocationChange);
        	  // Collapses the dial to 30 px so expand, started 100 ms later, can grow it back to
        	  // size.
        	  rl.getLayoutParams().height =30;
        	  mHandler.postDelayed(expand,100); // trigger on/close rl animation
 
    	    
    	     // Matches the rest angle set above, so the first fix animates from there.
    	     currentDegree = -130;
    	      df = new DecimalFormat("#");
    	    df1 = new DecimalFormat("#.###");
    	    df2 = new DecimalFormat("#.##");
    	    // If the GPS provider is off, a dialog offers to cancel or to open the system location
    	    // settings.
    	    boolean gps_enabled = locmgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	    
                if(!gps_enabled){
                	  enableGps = new Dialog(this);
      		        enableGps.setTitle("Gps off!");
      		        enableGps.setContentView(R.layout.enablegps);
      		        enableGps.setCancelable(true);
      		                enableGps.show();
      		        
      		         Button button = (Button)  enableGps.findViewById(R.id.cancel);
      		         button.setOnClickListener(new View.OnClickListener() {
      		                 
      		                 @Override
      		         public void onClick(View v) {enableGps.cancel();}});
      		         
				    

      		         Button enable = (Button) enableGps.findViewById(R.id.enableGps);
      		enable.setOnClickListener(new View.OnClickListener() {
      	                 
      	                 @Override
      	         public void onClick(View v) {
				   // Opens the location settings screen; the dialog stays open behind it.
				   Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				   startActivity(gpsOptionsIntent);
      		        	 
                            
      		        	 
      		        	
      	         }
      	         });
                	
                }
	}

	  /**
	   * Swaps locmgr for the one from the given context and builds a fine-accuracy Criteria and a
	   * broadcast PendingIntent for SINGLE_LOCATION_UPDATE_ACTION; FLAG_UPDATE_CURRENT keeps a
	   * single PendingIntent for that action.
	   */
	  public void GingerbreadLastLocationFinder(Context context) {
	    this.context = context;

	    //Get a reference to the LocationManager object.
	    locmgr = (LocationManager) context
	        .getSystemService(Context.LOCATION_SERVICE);

	    //Create a criteria object with fine accuracy
	    criteria = new Criteria();
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);

	    //Create an intent object that we use to broadcast
	    Intent updateIntent = new Intent(SINGLE_LOCATION_UPDATE_ACTION);

	    //Create a pending intent that allows the intent to be broadcasted
	    singleUpatePI =
	        PendingIntent.getBroadcast(context, 0, updateIntent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	  }
  
	  /**
	   * Truncates toward zero to one decimal place: 36.1011 becomes 361 tenths, then 36.1; -0.05
	   * becomes 0.
	   */
	  private float round (float toRound) {
          int rounded = (int) (toRound * 10);
        return ((float) rounded / 10);
      } 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens the same screen as the settings icon; any item, handled or not, returns
		// true.
		switch (item.getItemId()) {
		
		case R.id.action_settings:
			Intent i = new Intent(this, UserSettingActivity.class);

	        startActivityForResult(i, RESULT_SETTINGS);
			return true;
		case R.id.exit:                 
			finish();
			 System.exit(0);
			 super.onDestroy();
	
			 
        	
		}
		return true;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stops GPS updates while the screen is not in the foreground; onResume turns them back
		// on.
		locmgr.removeUpdates(onLocationChange);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		 // Uses the locmgr that onCreate already set, then fetches the service again; the request
		 // keeps the same 1000 ms and 10 m limits as onCreate.
		 locmgr.requestLocationUpdates( LocationManager.GPS_PROVIDER,1000, 10, onLocationChange);
		 locmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) 
{
           super.onActivityResult(requestCode, resultCode, data);
            // Settings are applied again whatever the resultCode, so backing out of the settings
            // screen also calls this.
            switch (requestCode) {
            case RESULT_SETTINGS:
                    showUserSettings();
                    break;

            }

    }
 
/**
 * Applies the screenSize, units, dial face and compMode preferences again and rebinds the buttons;
 * show_map is not read here, so the map layout only changes on the next onCreate.
 */
private void showUserSettings() {
	
 	  
	    if(sharedPrefs.getString("screenSize","2").equals("1")){
		    size = 250;
		  
		    mainRl.getLayoutParams().height =250;
		    mainRl.getLayoutParams().width =550;
		   
		    rl.getLayoutParams().height =250;
		    rl.getLayoutParams().width =250;
		     quit.getLayoutParams().height =40;
		    quit.getLayoutParams().width =quit.getLayoutParams().height;
 
		    settings.getLayoutParams().height =40;
		    settings.getLayoutParams().width =quit.getLayoutParams().height;
		    info.getLayoutParams().width =150;
		    info.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
		    info.setTextSize(12);
		 }
		   if(sharedPrefs.getString("screenSize","2").equals("2")){
			    size = 350;
			  
			    mainRl.getLayoutParams().height =350;
			    mainRl.getLayoutParams().width =750;
			   
			    rl.getLayoutParams().height =350;
			    rl.getLayoutParams().width =350;
			    quit.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
			    quit.getLayoutParams().width =quit.getLayoutParams().height;
 
			    settings.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
			    settings.getLayoutParams().width =quit.getLayoutParams().height;
			    info.getLayoutParams().width =150;
			    info.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
			    info.setTextSize(15);
		    }
		   if(sharedPrefs.getString("screenSize","2").equals("3")){
			    size = 537;
			  
			    mainRl.getLayoutParams().height =537;
			    mainRl.getLayoutParams().width =1150;
			   
			    rl.getLayoutParams().height =537;
			    rl.getLayoutParams().width =537;
			    quit.getLayoutParams().height =70;
			    quit.getLayoutParams().width =quit.getLayoutParams().height;
 
			    settings.getLayoutParams().height =70;
			    settings.getLayoutParams().width =quit.getLayoutParams().height;
			    info.getLayoutParams().width =210;
			    info.getLayoutParams().height =ViewGroup.LayoutParams.WRAP_CONTENT;
			    info.setTextSize(17);
		    }
		     
		   // Looks views up again in the current layout so the listeners and text below go to the
		   // views on screen.
		   needle =(ImageView)findViewById(R.id.needle); 
		   rl = (RelativeLayout)findViewById(R.id.speedo);
		    map_frag = (RelativeLayout)findViewById(R.id.map_frag);
		   
		    speed = (TextView)findViewById(R.id.speed);
	 
		    
		    info =(TextView)findViewById(R.id.info);
		   
		    speed.setTextColor(Color.parseColor("#28F7FE"));
	       
		    speed.setText(""+sp);
		    setFont = Typeface.createFromAsset(getAssets(),"fonts/eras.ttf");
		    speed.setTypeface(setFont);
		    
		    units = (TextView)findViewById(R.id.units);
		    units.setTypeface(setFont);
		    
		    
		 
		    quit = (ImageView)findViewById(R.id.quit);
		    settings = (ImageView)findViewById(R.id.settings);
		   
		    
		    
		 
		    quit.setOnClickListener(new View.OnClickListener() {
                @Override
            	public void onClick(View arg0) {
                           
                	finish();
                	 System.exit(0);
                }
            });
		    
		    settings.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View arg0) {
                            
                	Intent i = new Intent(MainActivity.this, UserSettingActivity.class);  
                 	startActivityForResult(i, RESULT_SETTINGS);    
                	
                }
            });
		   
		 
		    
		    
		    if(sharedPrefs.getBoolean("prefSendReport", false)){
		    	 //km/h to mph
		    	speedUnits = 2.237;
		    	units.setText("MPH");
		    	speedUnitsText = " mph";
		    	altText = "ft";
		    	distText = " mil";
		    	un = 3.28;
		    	if(sharedPrefs.getBoolean("sel_units", false)){
		    	    rl.setBackgroundResource(R.drawable.speedo_mil);
		    	    }else{
		    	    rl.setBackgroundResource(R.drawable.speedo);
		    	    
		    	    }
		    	
		    }else{
		    	if(!sharedPrefs.getBoolean("prefSendReport", false)){
		    		speedUnits = 3.6;
			    	units.setText("KM/H");
			    	speedUnitsText = " kmh";
			    	altText = "m";
			    	distText = " km";
			    	un = 1;
			    	if(sharedPrefs.getBoolean("sel_units", false)){
			    	    rl.setBackgroundResource(R.drawable.speedo_km);
			    	    }else{
			    	    rl.setBackgroundResource(R.drawable.speedo);
			    	    
			    	    }
		    	}
		    }
		    
		    // Sweeps the needle from +130 to -130 over 1010 ms as a visible sign that settings
		    // were applied.
		    ra = new RotateAnimation(130,-130, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            ra.setDuration(1010);
    	      ra.setFillAfter(true);
    	      needle.startAnimation(ra); 
    	      // The next fix animates from the rest angle this sweep ends at.
    	      currentDegree = -130;
    	      
    	      
    	      
    	      if(!sharedPrefs.getBoolean("compMode", false)){
    			    compMode =1;
    			    }else{       
    			    compMode =1.2;
    		    
		    
    	      }  
		     
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are only reported on HONEYCOMB_MR2 or later, matched by the
		// same check in onStop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			EasyTracker.getInstance(this).activityStop(this);

	}

	/**
	 * Shows the cookie notice until its only button records that it was seen.
	 */
	public void cookieMessage(){


		final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);

		boolean firstRun = settings.getBoolean("isFirstRun", true);

		if (firstRun){

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set title
			alertDialogBuilder.setTitle("Cookies");
			alertDialogBuilder.setMessage("We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. We also share such identifiers and other information from your device with our social media, advertising and analytics partners.");


			alertDialogBuilder.setNegativeButton("Ok, thanks",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					settings.edit().putBoolean("isFirstRun", false).commit();
				}
			});
			alertDialogBuilder.show();
		} 
	}



/**
 * On the first launch only, checks the network country against a list of European codes and, on a
 * match, asks for consent to personalized ads.
 */
public void checkIfEurope(){


	if(gdprSettings.getBoolean("notYetShownGDPR", true)){

		TelephonyManager tel = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the country of the mobile network the phone is on, not its location, so a device
		// with no network may match nothing.
		String countryCode = tel.getNetworkCountryIso();
		String[] countryCodes = {"al", "ad", "at", "by", "be", "ba", "bg", "hr", "cy", "cz", "dk", "ee", "fo", "fi", "fr", "de", "gi", "gr", "hu", "is", "ie", "im", "it", "lv", "li", "lt", "lu", "mk", "mt", "md", "mc", "me", "nl", "no", "pl", "pt", "ro", "ru", "sm", "rs", "sk", "si", "es", "se", "ch", "ua", "gb", "va"};

		for (int i=0; i<=countryCodes.length-1; i++) {
			// Compares without regard to case, because both sides are made lower case.
			if (countryCodes[i].toLowerCase().equals(countryCode.toLowerCase())) {

				// Committed before the dialog shows, so closing the dialog without pressing a
				// button leaves ads non-personalized.
				gdprSettings.edit().putBoolean("showPersonalizedAds", false).commit();

				final AlertDialog.Builder gdprDialog = new AlertDialog.Builder(MainActivity.this);
				// set title
				gdprDialog.setTitle("Personalize Your Ad Experience");
				gdprDialog.setMessage("This app personalizes your ad experience using AdMob. AdMob may collect and process data such as "+

						"device identifiers, location and other demographic and interest data to provide ads tailored to your preferences. "+ 

						"By concenting to this improved ad experience you'll be served ads more relevant to you. \n\n "+

						"By agreing you confirm that you're over the age of 16 and would like a personalized ad experience.");


				// The negative-slot button is the agreeing one: it stores true, and the
				// positive-slot button stores false.
				gdprDialog.setNegativeButton("Yes, I agree",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {

						gdprSettings.edit().putBoolean("showPersonalizedAds", true).commit();
						gdprSettings.edit().putBoolean("notYetShownGDPR", false).commit();
						showPersonalizedAds = true;

					}
				});
				gdprDialog.setPositiveButton("No, thank you",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {

						gdprSettings.edit().putBoolean("notYetShownGDPR", false).commit();

						gdprSettings.edit().putBoolean("showPersonalizedAds", false).commit();
						showPersonalizedAds = false;
					}
				});
				gdprDialog.show();

			}
			// Runs inside the loop, so after one pass through the list the check is marked done
			// whether or not a country matched, and it never runs again.
			gdprSettings.edit().putBoolean("notYetShownGDPR", false).commit();


		}

	}
}
}
