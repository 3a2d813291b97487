/*
 * Shows a single vehicle, identified by the "ID" intent extra, as a map marker and a set of text
 * fields. Each onResume calls Init, which checks connectivity and starts getData. getData
 * downloads the vehicle's JSON off the main thread, and its onPostExecute parses it into vozilo,
 * calls doVozilo to render it, then calls startTimer. When that one-shot countdown finishes while
 * ON is still true, Init runs again, so the screen keeps refreshing in a chain. onPause and onStop
 * clear ON and cancel the timer, which breaks the chain until the next resume.
 */
package com.et.etrack2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.et.etrack2.objekti.Vozilo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Device_Info extends Activity {
	private GoogleMap mMap;
	private MapView mapView;
	private SharedPreferences myPrefs;
	
	private MyCountDown timer;
	/**
	 * Taken from the intent extra "ID" and appended to the request path. If the extra is missing,
	 * string concatenation writes "null" into the path.
	 */
	private String ID;
	private Vozilo vozilo;
	private WiFiState wifiState;
	
	/**
	 * True from onResume until onPause or onStop. A countdown that finishes outside that window
	 * does not start a new fetch.
	 */
	private boolean ON = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
    	 ID = getIntent().getStringExtra("ID");
    	 
    	 myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	 
    	 setTitle();
    	 
    	 // The map is looked up once here, and doVozilo later depends on it to move the camera and
    	 // place the marker.
    	 mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.googlemap)).getMap();
    }
   
    /**
     * Turns the left title button into a back button, which onClickHandler answers with finish().
     * It hides the right button and blanks the title until doVozilo writes the vehicle name into
     * it.
     */
    private void setTitle() {
    	Button btn = (Button) findViewById(R.id.left_button);
    	btn.setText("");
    	btn.setBackgroundResource(R.drawable.title_back);
    	
    	btn = (Button) findViewById(R.id.right_button);
    	btn.setVisibility(View.GONE);
    	
    	TextView tv = (TextView) findViewById(R.id.title_text);
    	tv.setText("");
    }
    
    /**
     * A fresh Vozilo replaces the previous one on every call. When there is no connection, only a
     * toast is shown and no timer is started, so automatic refresh stops until the activity
     * resumes again.
     */
    private void Init() {
    	wifiState = new WiFiState();
    	vozilo = new Vozilo();
    	
    	if(wifiState.CheckInternet(Device_Info.this)) {
    		doAll();
	    } else {
	    	Toast.makeText(this, getString(R.string.No_Internet), Toast.LENGTH_SHORT).show();
		}
    }

    private void doAll() {
    	// The "" argument is passed to doInBackground, which never reads its params.
    	new getData().execute("");
    }
    
    /**
     * Runs on the UI thread from onPostExecute. The camera is centred on the vehicle at zoom 13,
     * and clear() removes the previous marker so that each refresh leaves exactly one marker on
     * the map.
     */
    private void doVozilo() {
    	TextView tv = (TextView) findViewById(R.id.title_text);
    	tv.setText(vozilo.getName());
    	
    	LatLng latlng = new LatLng(vozilo.getLatitude(), vozilo.getLongitude());
    	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13.0f));  
		
		mMap.clear();
		mMap.addMarker(new MarkerOptions()
		.title(vozilo.getName())
		.snippet(vozilo.getAddress())
		.position(latlng));
		
		tv = (TextView) findViewById(R.id.vAddress);
    	tv.setText(vozilo.getAddress());
    	
    	tv = (TextView) findViewById(R.id.vEventDate);
    	tv.setText(vozilo.getEventDate());
	   
    	tv = (TextView) findViewById(R.id.vEventName);
    	tv.setText(vozilo.getEventName());
	    
    	tv = (TextView) findViewById(R.id.vSpeed);
    	tv.setText(vozilo.getSpeed());

    	tv = (TextView) findViewById(R.id.vDriverName);
    	tv.setText(vozilo.getDriverName());

    	tv = (TextView) findViewById(R.id.vLatitude);
    	// An exception thrown anywhere in this method, for example from toString() on a missing
    	// coordinate, propagates to the catch in onPostExecute. startTimer is then skipped, so
    	// refresh stops.
    	tv.setText(vozilo.getLatitude().toString());
    	
    	tv = (TextView) findViewById(R.id.vLongitude);
    	tv.setText(vozilo.getLongitude().toString());
    	
    }
    /**
     * The "Timer" preference is read as seconds. For example, 30 becomes a 30000 ms countdown that
     * ticks every 1000 ms. A value of 0 or a missing value starts no timer, so the screen never
     * refreshes on its own.
     */
    private void startTimer() {
    	myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	int countDown = myPrefs.getInt("Timer", 0);
    	if (countDown != 0) {
    	timer = new MyCountDown(countDown*1000, 1000);
    	timer.start();
    	}
    }
    
    protected boolean isRouteDisplayed() {
       return false;
    }

    /**
     * Only code "03" looks at the heading. It picks a direction-specific green icon, for example
     * ("03", "SW") gives green_sw and ("03", "X") gives plain green. Other codes ignore the
     * heading entirely, so a null heading is only dereferenced when the code is "03".
     */
    private int getDrawableId(String code, String heading){
   	 int iconId;
   	 if(code.compareTo("01") == 0) {
   		 iconId = R.drawable.blue;
   	 } else if (code.compareTo("02") == 0) {
   		 iconId = R.drawable.red;
   	 } else if (code.compareTo("03") == 0) {
   		 if (heading.compareTo("N") == 0) {
   			 iconId = R.drawable.green_n;
   		 } else if (heading.compareTo("NW") == 0) {
   			 iconId = R.drawable.green_nw;
   		 } else if (heading.compareTo("W") == 0) {
   			 iconId = R.drawable.green_w;
   		 } else if (heading.compareTo("SW") == 0) {
   			 iconId = R.drawable.green_sw;
   		 } else if (heading.compareTo("S") == 0) {
   			 iconId = R.drawable.green_s;
   		 } else if (heading.compareTo("SE") == 0) {
   			 iconId = R.drawable.green_se;
   		 } else if (heading.compareTo("E") == 0) {
   			 iconId = R.drawable.green_e;
   		 } else if (heading.compareTo("NE") == 0) {
   			 iconId = R.drawable.green_nw;
   		 } else {
   			 iconId = R.drawable.green;
   		 }
   	 } else if (code.compareTo("04") == 0) {
   		 iconId = R.drawable.yellow;
   	 } else if (code.compareTo("05") == 0) {
   		 iconId = R.drawable.red;
   	 } else {
   		 iconId = R.drawable.orange;
   	 }
   	 return iconId;
    }
   
 	/**
 	 * Only the left title button has an action here: it finishes the activity. Any other id is
 	 * ignored.
 	 */
 	public void onClickHandler(View target) {
 		try {
 			switch (target.getId()) {
 			case R.id.left_button:
 				finish();
 				break;
 			default:
 				break;
 			}
 		} catch (Exception e) {
 			Log.d("E Home", "onClickHandler");
 			e.printStackTrace();
 		}
 	}


 	@Override
 	protected void onResume() {
 		// ON is set before Init, so a countdown started by this resume's fetch will pass its ON
 		// check when it finishes.
 		ON = true;
 		try {
 			Init();
 		} catch (Exception e) {
 			Log.d("E EventMain", "onResume:");
 			e.printStackTrace();
 		}
 		super.onResume();
 	}

 	@Override
	public void onPause() {
		try {
		ON =false;
		
		// The timer is cancelled and set to null so that the next startTimer creates a new one.
		// onStop repeats the same steps in case onPause did not run first.
		if(timer != null) {
		  timer.cancel();
		}
		timer = null;
		
		} catch(Exception e){
		Log.d("E EventMain", "onPause: " + e.getMessage());
		}
		super.onPause();
	}

 	@Override
    public void onStop() { 
		try {
			ON = false;
			
			if(timer != null) {
				timer.cancel();
			}
			timer = null;
		} catch(Exception e){
			Log.d("E EventMain", "BACK: " + e.getMessage());
		}
   	 super.onStop();
    } 
 	
 	private class MyCountDown extends CountDownTimer{
		public MyCountDown(long startTime, long interval) {
			super(startTime, interval);
		}
		@Override
		public void onFinish() {
			// The countdown runs once. onFinish triggers a new fetch, and that fetch's
			// onPostExecute starts the next timer, which keeps the refresh chain going.
			if(ON) {
				Init();
			} 
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("E Vreme Main","Tick");
		}
		
	} 	
 	
    private class getData extends AsyncTask<String, String, String> {
    	
    	@Override 
    	protected String doInBackground(String... params) {
    		// On any exception the partial or empty text read so far is still returned, and
    		// onPostExecute passes it to the parser regardless.
    		StringBuilder jsonResults = new StringBuilder();
            try {
            	String url = "http://tracking-api.example/etrest.svc/device2/" + ID + "/3"; 
            	HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                // Lines are joined without separators, so the parser receives the response body
                // with its line breaks removed.
                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line);
                }
                in.close();
          } catch (ClientProtocolException e) {
             e.printStackTrace();
          } catch (MalformedURLException e) {
             e.printStackTrace();
          } catch (IOException e) {
             e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return jsonResults.toString();
    	}

        @Override 
    	protected void onPostExecute(String jsonString) {
    		JsonParser_Vozilo jpv = new JsonParser_Vozilo();
    		try {
    			// If parsing or rendering throws, both doVozilo's remaining work and startTimer
    			// are skipped, and automatic refresh stops until the next resume.
    			vozilo = jpv.parseVozilo(jsonString);
    			doVozilo();
    			startTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	    
     	}
    	
    } 	
}
