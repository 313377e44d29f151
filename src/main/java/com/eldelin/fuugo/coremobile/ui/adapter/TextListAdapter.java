/*
 * Shows a list of strings as padded text rows and marks the one matching the selected item, either
 * with an explicit text color or, when no color is set, through the label's activated state.
 */
package com.eldelin.fuugo.coremobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;

import java.util.Vector;

public class TextListAdapter extends BaseAdapter {
	
	private Vector<String> items = new Vector<String>();
	private Context context;
	/**
	 * 0 leaves the inflated layout's own background in place.
	 */
	private int backgroundRes = 0;
	/**
	 * 0 means no explicit color, and selection is then shown through the activated state instead.
	 */
	private int textColor = 0;
	private String selectedItem = null;
	
	public TextListAdapter(Context context){
        this.context = context;
	}
	public void setItemBackground(int res){
		this.backgroundRes = res;
	}
	/**
	 * Keeps the caller's vector, not a copy, and redraws at once.
	 */
	public void setItems(Vector<String> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void setSelectedItem(String item){
		this.selectedItem = item;	
		notifyDataSetChanged();
	}
	
	public void setTextColor(int color){
		this.textColor = color;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public String getItemAt(int position){
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ItemViewHolder {
        TextView label;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
        View view;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppResources.AppLayoutRes.adapter_text, null);
            holder = new ItemViewHolder();
            holder.label = (TextView) view.findViewById(android.R.id.text1);
            applyPadding(view);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ItemViewHolder)view.getTag();
        }
        if (backgroundRes!=0){
        	view.setBackgroundResource(backgroundRes);
        	// Setting a background resource can replace the view's padding with the drawable's
        	// own, so the spacer padding is applied again after it.
        	applyPadding(view);
        }    

        String item = items.elementAt(position);	
        // Compares references, so a row matches only when its string is the very instance passed
        // to setSelectedItem; a null selection matches no non-null row.
        if(item==selectedItem){
        	if(textColor!=0){
        		holder.label.setTextColor(textColor);
   	        }else{
   	        	holder.label.setActivated(true);
   	        }
         }else{
        	 if(textColor!=0){
         		// Unselected rows are reset to the primary text color because a recycled view may
         		// still carry the selected color.
         		holder.label.setTextColor(context.getResources().getColor(AppResources.AppColorRes.core_text_primary_color));
         	 } else{
         		holder.label.setActivated(false);
         	 }
         }
	
        holder.label.setText(item);
		return view;
	}
	
	private void applyPadding(View view) {
		int dimension = context.getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_very_large);
		view.setPadding(dimension, dimension, dimension, dimension);
	}



}
