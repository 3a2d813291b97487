/*
 * Binds a list of Vozilo records to rows built from device_trail_item, showing each record's name,
 * event date and speed on alternating black and grey backgrounds. Each inflated row stores a
 * ViewHolder as its tag, so recycled rows skip the child lookups and getView only rebinds text and
 * colour.
 */
package com.et.etrack2;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.et.etrack2.objekti.Vozilo;

import java.util.List;

public class ArrayAdapter_Trail extends ArrayAdapter<Vozilo> {
	private final List<Vozilo> list;
	private final Activity context;
	private Typeface tf;
	
	public ArrayAdapter_Trail(Activity Context, List<Vozilo> list) {
		super(Context, R.layout.device_trail_item, list);
	    this.context = Context;
	    this.list = list;
	}
	
	  /**
	   * Caches a row's child views. rl is the inflated root cast to RelativeLayout, so the
	   * layout's root element must be a RelativeLayout or the cast at inflation throws
	   * ClassCastException.
	   */
	  static class ViewHolder {
	    protected RelativeLayout rl;
	    protected TextView date;
	    protected TextView speed;
	    protected TextView address;	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
	    // A new row is inflated only when the list has no recycled view to hand back. Otherwise
	    // the old view and its tagged holder are reused.
	    if (convertView == null) {
	      LayoutInflater inflator = context.getLayoutInflater();
	      view = inflator.inflate(R.layout.device_trail_item, null);
	      if(position%2 == 0) {
	    	  view.setBackgroundColor(context.getResources().getColor(R.color.trail_black));
	      }

	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.rl = (RelativeLayout) view;
	      viewHolder.address = (TextView) view.findViewById(R.id.Address);
	      viewHolder.date = (TextView) view.findViewById(R.id.Date);
	      viewHolder.speed = (TextView) view.findViewById(R.id.Speed);	      

	      view.setTag(viewHolder);
	    } else {
	      view = convertView;
	    }
	   
	    // This cast relies on every convertView coming from this adapter, since only rows inflated
	    // here carry a ViewHolder tag.
	    ViewHolder holder = (ViewHolder) view.getTag();

	    // Alternate row background colours
	    if(position%2 != 0) {
	    	holder.rl.setBackgroundColor(context.getResources().getColor(R.color.trail_black));
	    } else {
	    	holder.rl.setBackgroundColor(context.getResources().getColor(R.color.trail_grey));
	    }
	    
	    // The view with id Address receives the record's name, not its address.
	    holder.address.setText(list.get(position).getName());
	    holder.date.setText(list.get(position).getEventDate());
	    holder.speed.setText(list.get(position).getSpeed());

	    return view;
	  }
	    /**
	     * Each branch is an exact string match, since compareTo returns 0 only for equal strings.
	     * For example, "03" gives green, "02" and "05" both give red, and "3" or any other code
	     * falls through to black. A null code throws NullPointerException at the first comparison.
	     */
	    private int getBarva(String code){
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
