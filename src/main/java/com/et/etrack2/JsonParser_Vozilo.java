/*
 * Turns JSON service responses into Vozilo objects. parseList reads the array under
 * GetDevicesList2Result, parseVozilo reads the single object under GetDeviceInfo2Result, and
 * parseTrail reads trail points under GetTrail2Result, which use their own shorter key names.
 * getStrinFromAssets reads a stream into one string that can be passed to these methods. The two
 * list parsers share the jaObject field, and each call overwrites it.
 */
package com.et.etrack2;

import com.et.etrack2.objekti.Vozilo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser_Vozilo{
	 /**
	  * Holds the array from the most recent parseList or parseTrail call; parseVozilo leaves it
	  * untouched and nothing reads it between calls.
	  */
	 private JSONArray jaObject;
	/*
	 * Parse string into list of object
	 *  */
	   public List<Vozilo> parseList(String jString) throws Exception {
	        List<Vozilo> lVozila        = new ArrayList<Vozilo>();
	        // Every key below is read with getString or getDouble, which throw when a key is
	        // missing or a value cannot be converted, so one incomplete element aborts the whole
	        // parse and no partial list is returned.
	        JSONObject json = new JSONObject(jString);
	        jaObject = json.getJSONArray("GetDevicesList2Result");
			int stElementov = jaObject.length();
			for(int i = 0; i < stElementov; i++ ){	            
		        JSONObject joObject = jaObject.getJSONObject(i);
				Vozilo vozilo = new Vozilo();
				vozilo.setAddress(joObject.getString("address"));
				vozilo.setDriverName(joObject.getString("driverName"));
				vozilo.setDriverPhone(joObject.getString("driverPhone"));
				vozilo.setEventCode(joObject.getString("eventCode"));
				vozilo.setEventDate(joObject.getString("eventDate"));
				vozilo.setEventName(joObject.getString("eventName"));
				vozilo.setId(joObject.getString("id"));
				// getDouble also accepts a numeric string, so "46.05" and 46.05 give the same
				// coordinate.
				vozilo.setLatitude(joObject.getDouble("latitude"));
				vozilo.setLongitude(joObject.getDouble("longitude"));
				vozilo.setName(joObject.getString("name"));
				vozilo.setResult(joObject.getString("result"));
				vozilo.setSpeed(joObject.getString("speed"));
				//drugace je poimenovan tag za smer premikanja
				vozilo.setEventCodeWay(joObject.getString("heading"));
				vozilo.setShortName(joObject.getString("shortName"));
				// Inserting at index size() appends, so the list keeps the server's order.
				lVozila.add(lVozila.size(), vozilo);
			}
			return lVozila;
	    }
	   
	   /*
	    * Parse string into one object class.
	    * */
	   public Vozilo parseVozilo(String jString) throws Exception {
	        JSONObject json = new JSONObject(jString);	      
	        // Reads the same keys as one element of parseList, so both paths fill a Vozilo the
	        // same way.
	        JSONObject joObject = json.getJSONObject("GetDeviceInfo2Result");
				Vozilo vozilo = new Vozilo();
				vozilo.setAddress(joObject.getString("address"));
				vozilo.setDriverName(joObject.getString("driverName"));
				vozilo.setDriverPhone(joObject.getString("driverPhone"));
				vozilo.setEventCode(joObject.getString("eventCode"));
				vozilo.setEventDate(joObject.getString("eventDate"));
				vozilo.setEventName(joObject.getString("eventName"));
				vozilo.setId(joObject.getString("id"));
				vozilo.setLatitude(joObject.getDouble("latitude"));
				vozilo.setLongitude(joObject.getDouble("longitude"));
				vozilo.setName(joObject.getString("name"));
				vozilo.setResult(joObject.getString("result"));
				vozilo.setSpeed(joObject.getString("speed"));
				//drugace je poimenovan tag za smer premikanja
				vozilo.setEventCodeWay(joObject.getString("heading"));
				vozilo.setShortName(joObject.getString("shortName"));				
			return vozilo;
	    }
	   
	   public List<Vozilo> parseTrail(String jString) throws Exception {
		  	List<Vozilo> lVozila = new ArrayList<Vozilo>();	
	        JSONObject json = new JSONObject(jString);
 	        jaObject = json.getJSONArray("GetTrail2Result");
			int stElementov = jaObject.length();
			for(int i = 0; i < stElementov; i++ ){	            
				JSONObject joObject = jaObject.getJSONObject(i);
				Vozilo vozilo = new Vozilo();
				// Trail points carry only event, position, location, result, speed and heading;
				// id, address, driver fields and shortName stay at whatever a new Vozilo holds,
				// and the location text is stored as the name.
				vozilo.setEventCode(joObject.getString("evCode"));
				vozilo.setEventDate(joObject.getString("evDate"));
				vozilo.setEventName(joObject.getString("evName"));
				vozilo.setLatitude(joObject.getDouble("lat"));
				vozilo.setLongitude(joObject.getDouble("lng"));
				vozilo.setName(joObject.getString("loc"));
				vozilo.setResult(joObject.getString("res"));
				vozilo.setSpeed(joObject.getString("speed"));
				//drugace je poimenovan tag za smer premikanja
				vozilo.setEventCodeWay(joObject.getString("evHeading"));
				lVozila.add(lVozila.size(), vozilo);
			}
			return lVozila;
	    }
	   
	 public String getStrinFromAssets(InputStream input) {
		 // Starts empty so a stream that cannot be read yields "" rather than null.
		 String sReturn = "";
		 try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));						
			String line;
			while((line = reader.readLine()) != null){
				// readLine drops line terminators, so the lines are joined with no separator
				// between them.
				sReturn = sReturn+line;				
			}	
		} catch (UnsupportedEncodingException e) {					
			e.printStackTrace();
		} catch (IOException e) {					
			// After a read error the text gathered so far is still returned, which may be a
			// truncated document.
			e.printStackTrace();
		} 
		 return sReturn;
	 }
}
