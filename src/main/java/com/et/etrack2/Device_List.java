/*
 * Lists the vehicles available to the stored "Token". On each resume, Init checks connectivity,
 * shows a progress dialog and starts getData. getData reads the token, downloads the list and
 * parses it into lVozila on a background thread. onPostExecute dismisses the dialog, then either
 * writes Token "-1" and finishes when the server reports INVALIDTOKEN or the fetch failed, or
 * installs the adapter and starts a refresh countdown. Tapping a row opens Device_Info for that
 * vehicle's id, and the title buttons log out or open Settings.
 */
package com.et.etrack2;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.etrack2.objekti.Vozilo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Device_List extends ListActivity  {
	private SharedPreferences myPrefs;
	
	private ProgressDialog progDialog;
	
	/**
	 * Assigned on the background thread by getData and read on the UI thread in onPostExecute.
	 * Init resets it to an empty list before each fetch.
	 */
	private List<Vozilo> lVozila;

	/**
	 * Assigned only when a fetch returns rows while ON is true. onListItemClick reads ids from it.
	 */
	private ArrayAdapter_Vozilo aVozila;
	private ListView LW;	
	
	private WiFiState wifiState;
	
	private MyCountDown timer;
	private boolean ON = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.device_list);

    	myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	
    	setTitle();
    	
    }
    
    private void setTitle() {
    	Button btn = (Button) findViewById(R.id.left_button);
    	btn.setText("");
    	btn.setBackgroundResource(R.drawable.title_logout);
    	
    	btn = (Button) findViewById(R.id.right_button);
    	btn.setBackgroundResource(R.drawable.title_settings);
    	btn.setText("");
    	
    	TextView tv = (TextView) findViewById(R.id.title_text);
    	tv.setText("Vehicles");
    }

    private void Init() {
    	wifiState = new WiFiState();
    	lVozila = new ArrayList<Vozilo>();

    	if(wifiState.CheckInternet(Device_List.this)) {
    		doAll();
	    } else {
	    	Toast.makeText(this, getString(R.string.No_Internet), Toast.LENGTH_SHORT).show();
		}
    }

    private void doAll() {
    	progDialog = new ProgressDialog(this);
		progDialog.setTitle(getString(R.string.Loading));
		progDialog.setMessage(getString(R.string.Please_wait));
		// Cancelling the dialog only closes it. The running getData task continues and still
		// reaches onPostExecute.
		progDialog.setCancelable(true);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.show();

		new getData().execute("");
    }
   
    private void doVozila() {
    	// An empty list leaves the current adapter in place. The ON check keeps a result that
    	// arrives after onPause from replacing the list.
    	if(lVozila.size() > 0) {
    	  if(ON) {
    	   aVozila = new ArrayAdapter_Vozilo(this,lVozila);
    	   setListAdapter(aVozila);
    	  }
    	}
    }

	@Override
	public void onListItemClick(ListView l, View v, int which, long id) {
		Intent myIntent = new Intent(this, Device_Info.class);
		// The clicked position indexes the adapter's records, and that record's id becomes the
		// "ID" extra that Device_Info reads.
		myIntent.putExtra("ID",aVozila.getItem(which).getId());
		startActivity(myIntent);
	}
  
    private void startTimer() {
    	int countDown = myPrefs.getInt("Timer", 0);
    	if (countDown != 0) {
        	// The "Timer" preference is read as seconds, and ticks come every 10000 ms. For
        	// example, 60 gives a 60000 ms countdown ticking about every 10 s, and Init runs once
        	// it finishes while ON is true. A value of 0 starts no refresh.
        	timer = new MyCountDown(countDown*1000, 10000);
        	timer.start();
    	}
    }
 	
	public void onClickHandler(View target) {
		SharedPreferences.Editor editor;
		try {
			switch(target.getId()) {
			case R.id.left_button:
				// Logging out writes an empty "Token" and then finishes the activity. This differs
				// from the "-1" written on fetch failure.
				editor = myPrefs.edit();
	 			editor.putString("Token", "");
	 			editor.commit();
	 			finish();
			break;
			case R.id.right_button:
        		Intent i = new Intent(this, Settings.class);
        		startActivity(i);
        		break;
			default:
				break;
        	}
		} catch(Exception e){
			Log.d("E Home", "onClickHandler");
			e.printStackTrace();
		}
	}

    @Override
	protected void onResume() {
    	ON = true;
    	try {
    		Init();
		} catch(Exception e) {
			Log.d("E EventMain", "onResume:");
			e.printStackTrace();
		} 
		super.onResume();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	    // The "Back" flag is committed before the default key handling runs, so it is already
    	    // saved when the back press finishes the activity.
    	    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	    	SharedPreferences.Editor  editor = myPrefs.edit();
    	    	editor.putBoolean("Back", true);
   	 			editor.commit();
    	    }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
    	try {
    	ON =false;
    	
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
    	ON =false;
    	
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
	      if(ON) {
			 Init();
	      }
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("Timer","Tick");
		}
	}  
	
    class getData extends AsyncTask<String, String, Integer> {
    	@Override 
    	protected Integer doInBackground(String... params) {
    		Integer doneBackground = 0;
    		
    		try {
            	// The preferences and token are read inside the task, so each timed refresh uses
            	// the currently stored "Token".
            	myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            	String Token = myPrefs.getString("Token", "");
            	String serverURL = "http://tracking-api.example/etrest.svc/devList2/" + Token + "/3";
            
                StringBuilder jsonResults = new StringBuilder();
            	HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(serverURL);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line);
                }
                in.close();
                
                JsonParser_Vozilo jpv = new JsonParser_Vozilo();
                // Only reached if the download succeeded. doneBackground stays 0 on any exception,
                // which onPostExecute treats as a failed fetch.
                lVozila = jpv.parseList(jsonResults.toString());
                doneBackground= 1;
          } catch (ClientProtocolException e) {
              e.printStackTrace();
          } catch (MalformedURLException e) {
             e.printStackTrace();
          } catch (IOException e) {
             e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return doneBackground;
    	}

        @Override 
    	protected void onPostExecute(Integer doneBackgound) {
    		SharedPreferences.Editor editor;
    		try {
    			// The dialog is dismissed first, so it closes on every path, including logout and
    			// exceptions.
    			progDialog.dismiss();
    			if (doneBackgound == 1) {
    				// Only the first record's result field is checked for "INVALIDTOKEN". An empty
    				// list throws IndexOutOfBoundsException here, which the catch below absorbs,
    				// leaving no adapter change and no timer.
    				if(lVozila.get(0).getResult().compareTo("INVALIDTOKEN") == 0) {
    		 			editor = myPrefs.edit();
    		 			editor.putString("Token", "-1");
    		 			editor.commit();
    					finish();
    				} else {
    		    	  doVozila();
    		    	  startTimer();
    				}
    		     } else {
    		      editor = myPrefs.edit();
    		 	  editor.putString("Token", "-1");
    		 	  editor.commit();
    		      finish();
    		     }
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
     	}	
    } 

}
