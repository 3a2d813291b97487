/*
 * Login screen that sends the entered credentials to the tracking service and keeps the returned
 * token in default shared preferences. onResume runs Init, which closes the screen when the Back
 * flag is set, warns when the stored token is "-1", or goes straight to Device_List when any other
 * token is stored. The login button runs doLogIn, which checks connectivity, shows a progress
 * dialog and starts getData. getData fetches and parses the reply off the main thread, and
 * onPostExecute acts on the result. The Remember checkbox is saved at once and also decides the
 * expDays value sent with the request.
 */
package com.et.etrack2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.et.etrack2.objekti.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogIn extends Activity{
	private Button bLogIn;
	private EditText e_logIn;
	private EditText e_pass;
	private User user;
	private WiFiState wifiState;	
	private ProgressDialog progDialog;
	private CheckBox remember;
	/**
	 * Shared with the getData task, which reads Remember and writes Token through it.
	 */
	private SharedPreferences myPrefs;
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		
		e_logIn = (EditText) findViewById(R.id.user);
		e_pass = (EditText) findViewById(R.id.pass);	
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		remember = (CheckBox) findViewById(R.id.remember);
		remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// The choice is saved immediately rather than on login, so it persists even if no
			// login is attempted.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
				    SharedPreferences.Editor editor = myPrefs.edit();
					editor.putBoolean("Remember",true);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = myPrefs.edit();
					editor.putBoolean("Remember",false);
					editor.commit();
				}
			}
		});
		bLogIn = (Button) findViewById(R.id.logIn);
		bLogIn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				doLogIn();					
			}
		});
	}

	@Override	
	protected void onResume() {		
		super.onResume();	
		try {			
			Init();				
		} catch (Exception e) {        	        		        	
			Log.d( "E EventMain", "onResume:"  );
			e.printStackTrace();
		}
	}
	
	private void Init(){
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// ce je bil prejsnji zaslon back pustis in gres nazaj
		if (myPrefs.getBoolean("Back", false)) {
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putBoolean("Back",false);
				editor.commit();
				finish();
		// ce ni bil pritisnjen back nadaljuj
		} else {
			// Setting the checkbox here fires its listener, which writes the same value back.
			if (myPrefs.getBoolean("Remember", false)) {
				remember.setChecked(true);
			} else {
				remember.setChecked(false);
			}
			// ce je na strezniku napisana koda, ki je znotraj try je expired token
			if (myPrefs.getString("Token", "").compareTo("-1") == 0) {
				Toast.makeText(this, getString(R.string.Exp_token), Toast.LENGTH_SHORT).show();
			// ce ni prazno naprej na naslednji zaslon
			} else if (myPrefs.getString("Token", "").compareTo("") != 0) {
				Intent devList=new Intent(this,Device_List.class);			
				startActivity(devList);
			}
		}		
	}
	
	private void doLogIn(){
		wifiState = new WiFiState();
		user = new User();
		// check if internet available
		if (wifiState.CheckInternet(this)){
			doAll();					
		}else{					
			Toast.makeText(this, getString(R.string.No_Internet),
			Toast.LENGTH_SHORT).show();				
		}			
	}
	
	private void doAll(){
		progDialog = new ProgressDialog(this);
		progDialog.setTitle(getString(R.string.Loading));
        progDialog.setMessage(getString(R.string.Please_wait));
        // Cancelling only hides the dialog; the task keeps running and onPostExecute still acts on
        // its result.
        progDialog.setCancelable(true);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);        
        progDialog.show();
       
        new getData().execute("");
	}
	/*
	 * onClickHandler for clickable elements on screen
	 * */
	public void onClickHandler(View view) {
		try {
			view.getId();
		} catch (Exception e) {
			Log.d("E Home", "onClickHandler" );
			e.printStackTrace();		
		}
	}

	public void onPause(){
		super.onPause();		
	}

	public void onStop(){
		super.onStop();		
	}
	
	class getData extends AsyncTask<String, String, Integer> {  
		
		@Override
		protected Integer doInBackground(String... urls) {	
	    	Integer done = 0;
	    	try {	    		
	    		String sourceExt = Build.DEVICE + "_" + Build.VERSION.SDK_INT;
	    		String login = e_logIn.getText().toString();
	    		String pass = e_pass.getText().toString();
	    		String expDays = "";
	    		// Remembered logins send an expDays of 14, others 1; being fixed digit strings,
	    		// they are added to the query without encoding.
	    		if (myPrefs.getBoolean("Remember", false)) {
	    			expDays = "14";
				} else {
					expDays = "1";				
				}
	    		// Login, password and the device string are URL-encoded so characters such as '&'
	    		// or spaces cannot break the query; for a device named "device" at SDK level 19,
	    		// sourceExt is "device_19".
	    		String serverURL = 	"http://tracking.example/etrest.svc/authorization2?login=" +
	    									URLEncoder.encode(login, "UTF-8") + "&" +
	    									"password=" + URLEncoder.encode(pass, "UTF-8") + "&" +
	    									"expDays=" + expDays + "&" +  
	    									"sourceId=3" + "&" +
	    									"sourceExt=" + URLEncoder.encode(sourceExt, "UTF-8");
				StringBuilder stringBuilder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(serverURL);
				HttpResponse response = client.execute(get);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				// The reply's lines are concatenated without separators before parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				is.close();				
				
			    JsonParser_User jsonParser = new JsonParser_User(); 
			    user = jsonParser.parse(stringBuilder.toString());
			    // success
			    done = 1;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {				
				e.printStackTrace();
			}			
			return done;
			
		}
			
		protected void onPostExecute(Integer done) {
		    try {	    	
			    // The password field is cleared and the dialog dismissed whatever the outcome.
			    e_pass.setText("");
			    progDialog.dismiss();
			    // A failed request or an empty token shows nothing at all; a null token throws and
			    // is caught below.
			    if (done == 1 && user.getToken().compareTo("") != 0) {
			    	// if token is INVALIDCREDENTIALS username/password are bad
			    	if (user.getToken().compareTo("INVALIDCREDENTIALS") == 0) {
				    	    	Toast.makeText(LogIn.this, getString(R.string.Wrong_login), Toast.LENGTH_SHORT).show();
			    	// token is ok
			    	} else {
			    		// The stored token is what Init checks on later resumes to skip this
			    		// screen.
			    		myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					    SharedPreferences.Editor editor = myPrefs.edit();
					    editor.putString("Token",user.getToken());
					    editor.commit();
					    Intent devList=new Intent(LogIn.this,Device_List.class);					
					    startActivity(devList);
			    	}
				}
		    } catch (Exception e) {			
			    e.printStackTrace();
		    }		
		}
	}
}
