/*
 * Lets the user choose a refresh interval by storing one of 0, 20, 40, 60, 120 or 300 under the
 * "Timer" preference and marking the chosen row with a check image. Init marks the stored value
 * when the screen opens. onClickHandler saves the value from the tapped row's tag and moves the
 * mark there. cleanOk hides every mark first, so at most one mark is visible at a time.
 */
package com.et.etrack2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Settings extends Activity{

	/**
	 * Assigned in onCreate and again in Init, both times from the same default preferences.
	 */
	private SharedPreferences myPrefs;
	
	/*
	 * Settings in which we should set time interval for getting new data from server so the table could update itself
	 * When Settings started get prefs with all time options for new query
	 * */
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// setTitle has to run after setContentView, because it looks up the title-bar views in
		// that layout.
		setTitle();
        Init();	
	}
	
	/*
	 * Set view of title bar on top of screen
	 * Left button return to previous screen and right is hidden
	 * */
	private void setTitle(){
		Button bBack = (Button) findViewById(R.id.left_button);
		bBack.setText("");
		bBack.setBackgroundResource(R.drawable.title_back);
		Button bRight = (Button) findViewById(R.id.right_button);
		bRight.setVisibility(View.GONE);
		bRight.setText("");
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("Settings");
	}
	
	public void Init(){	
		 cleanOk();
		 myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());		 
		 // A missing Timer reads as 0, so the first row is marked on a fresh install; a stored
		 // value other than the six listed leaves every mark hidden.
		 int time = myPrefs.getInt("Timer", 0);
		 if (time == 0) {
			 ImageView image = (ImageView) findViewById(R.id.img0);
			 image.setVisibility(View.VISIBLE);
	
		} else if (time == 20) {
			 ImageView image = (ImageView) findViewById(R.id.img20);
			 image.setVisibility(View.VISIBLE);
		}else if (time == 40) {
			 ImageView image = (ImageView) findViewById(R.id.img40);
			 image.setVisibility(View.VISIBLE);
		}else if (time == 60) {
			 ImageView image = (ImageView) findViewById(R.id.img60);
			 image.setVisibility(View.VISIBLE);
		}else if (time == 120) {
			 ImageView image = (ImageView) findViewById(R.id.img120);
			 image.setVisibility(View.VISIBLE);
		}else if (time == 300) {
			 ImageView image = (ImageView) findViewById(R.id.img300);
			 image.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClickHandler(View view) {
		try {
			// All marks are hidden before the switch, so each case only has to show its own image.
			cleanOk();
			switch (view.getId()) {
				case R.id.left_button: {
					finish();
					break;	
				}
				case R.id.time1: {
					// The row's tag carries the value as text; a tag of "20" stores 20 and shows
					// img20. The mark is shown even if setPrefs could not parse the tag.
					setPrefs(view.getTag().toString());
					ImageView image = (ImageView) findViewById(R.id.img0);
					 image.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.time2: {
					setPrefs(view.getTag().toString());
					ImageView image = (ImageView) findViewById(R.id.img20);
					 image.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.time3: {
					setPrefs(view.getTag().toString());
					ImageView image = (ImageView) findViewById(R.id.img40);
					 image.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.time4: {
					setPrefs(view.getTag().toString());
					ImageView image = (ImageView) findViewById(R.id.img60);
					 image.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.time5: {
					setPrefs(view.getTag().toString());
					ImageView image = (ImageView) findViewById(R.id.img120);
					 image.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.time6: {
					setPrefs(view.getTag().toString());
					ImageView image = (ImageView) findViewById(R.id.img300);
					 image.setVisibility(View.VISIBLE);
					break;
				}
				default:					
			}
		} catch (Exception e) {
			Log.d("E Home", "onClickHandler" );
			e.printStackTrace();		
		}
	}
	
	/*
	 * Save value of time which we want to set for wait time for new query which should only update table
	 * */
	private void setPrefs(String time){
		try {
			SharedPreferences.Editor editor = myPrefs.edit();
			// A tag that is not an integer throws here and is logged, and the stored Timer keeps
			// its previous value.
			int t = Integer.valueOf(time);
			editor.putInt("Timer",t);				
			editor.commit();			
		} catch (Exception e) {
			Log.d("E Home", "onClickHandler" );
			e.printStackTrace();		
		}
	}
	
	/*
	 * hide all ImageViews, in fact remove all check marks
	 * */
	private void cleanOk(){
		ImageView image = (ImageView) findViewById(R.id.img300);
		 image.setVisibility(View.GONE);
		 image = (ImageView) findViewById(R.id.img120);
		 image.setVisibility(View.GONE);
		 image = (ImageView) findViewById(R.id.img60);
		 image.setVisibility(View.GONE);
		 image = (ImageView) findViewById(R.id.img40);
		 image.setVisibility(View.GONE);
		 image = (ImageView) findViewById(R.id.img20);
		 image.setVisibility(View.GONE);
		 image = (ImageView) findViewById(R.id.img0);
		 image.setVisibility(View.GONE);
	}
}
