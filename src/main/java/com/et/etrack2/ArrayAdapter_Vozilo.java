/*
 * Binds a list of Vozilo records to rows built from device_list_item, showing name, address, event
 * name, driver name, driver phone and event date for each record. The event name is also coloured
 * according to the record's event code. Each inflated row keeps a ViewHolder in its tag, so
 * recycled rows only need their text and colour refreshed.
 */
package com.et.etrack2;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.etrack2.objekti.Vozilo;

import java.util.List;

 public class ArrayAdapter_Vozilo extends ArrayAdapter<Vozilo> {
  private final List<Vozilo> list;
  private final Activity context;
  private Typeface tf;

  public ArrayAdapter_Vozilo(Activity Context, List<Vozilo> list) {
    super(Context, R.layout.device_list_item, list);
    this.context = Context;
    this.list = list;
  }
 
  /**
   * Holds the child views of one row, so findViewById runs once per inflated row rather than once
   * per bind.
   */
  static class ViewHolder {
    protected TextView eventDate;
    protected ImageView image;    
    protected TextView address;
    protected TextView eventName;
    protected TextView driverName;
    protected TextView driverPhone;
    protected TextView name;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    // A row is inflated and given its holder only when no recycled view is supplied. Otherwise the
    // existing view and tag are reused.
    if (convertView == null) {
      LayoutInflater inflator = context.getLayoutInflater();
      view = inflator.inflate(R.layout.device_list_item, null);
// Configure view holder
      final ViewHolder viewHolder = new ViewHolder();
      viewHolder.name = (TextView) view.findViewById(R.id.Name);
      viewHolder.address =(TextView) view.findViewById(R.id.Address);
      viewHolder.eventName = (TextView) view.findViewById(R.id.EventName);
      viewHolder.driverName = (TextView) view.findViewById(R.id.DriverName);
      viewHolder.driverPhone = (TextView) view.findViewById(R.id.DriverPhone);      
      viewHolder.eventDate = (TextView) view.findViewById(R.id.EventDate);

      view.setTag(viewHolder);
    } else {
      view = convertView;
    }
 // Fill view
    ViewHolder holder = (ViewHolder) view.getTag();
    holder.name.setText(list.get(position).getName());
    holder.address.setText(list.get(position).getAddress());
    holder.eventName.setText(list.get(position).getEventName());
    // The colour is reapplied on every bind, like the text, so a recycled row does not keep the
    // previous record's event colour.
    holder.eventName.setTextColor(getBarva(list.get(position).getEventCode()));
    holder.driverName.setText(list.get(position).getDriverName());
    holder.driverPhone.setText(list.get(position).getDriverPhone());
    holder.eventDate.setText(list.get(position).getEventDate());
    
    return view;
  }
  
  	// Maps an event code to its text colour
  	private int getBarva(String code){
  		// Codes are compared exactly: "01" gives blue, "02" and "05" both give red, "03" gives
  		// green and "04" gives yellow. Anything else, such as "1" or "06", gives black, and a null
  		// code throws NullPointerException at the first comparison.
  		int barva;
  		if(code.compareTo("01") == 0) {
  			barva = context.getResources().getColor(R.color.blue);	
  		} else if (code.compareTo("02") == 0) {
  			barva = context.getResources().getColor(R.color.red);	
  		} else if (code.compareTo("03") == 0) {
  			barva = context.getResources().getColor(R.color.green);	
  		} else if (code.compareTo("04") == 0) {
  			barva = context.getResources().getColor(R.color.yellow);	
  		} else if (code.compareTo("05") == 0) {
  			barva = context.getResources().getColor(R.color.red);	
  		} else {
  			barva = context.getResources().getColor(R.color.black);	
  		}
  		return barva;
  	}
  
  
}
