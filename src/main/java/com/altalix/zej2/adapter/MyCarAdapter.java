/*
 * Lists cars, one row per MycarlistModel, with car type, car number and a coloured status text.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. It rebinds the three
 * texts from the entry at the given position.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.MycarlistModel;

import java.util.ArrayList;

public class MyCarAdapter extends BaseAdapter  
{  
      
    private LayoutInflater mInflater;  
     
    private Context context;  
    private ArrayList<MycarlistModel> list;
    /**
     * The caller's list is kept by reference. getCount and getView read it on every call, so edits
     * appear after notifyDataSetChanged.
     */
    public MyCarAdapter(Context context, ArrayList<MycarlistModel> list)  
    {  
    	this.context = context;  
    	this.list = list;
        mInflater = LayoutInflater.from(context);  
    }  
  
  
    public int getCount()  
    {  
        return list.size();  
    }  
  
  
    public Object getItem(int position)  
    {  
        return list.get(position); 
    }  
  
  
    public long getItemId(int position)  
    {  
        return position;  
    }  
      
        /**
         * holder is an adapter field, not a local. Each getView call assigns it, either a new
         * holder or the recycled view's tag, before it is read.
         */
        ViewHolder holder = null;  
        public View getView(int position, View convertView, ViewGroup parent)   
        {  
    
                if (convertView == null)  
                {  
                    convertView = mInflater.inflate(R.layout.item_mycar, null);  
                    holder = new ViewHolder(); 
                    holder.tvCarName = (TextView) convertView
							.findViewById(R.id.tvCarName);
                    holder.tvCarNum = (TextView) convertView
							.findViewById(R.id.tvCarNum);
                    holder.tvSate = (TextView) convertView.findViewById(R.id.tvSate);
                    convertView.setTag(holder);
                }  
                else   
                {  
                	holder = (ViewHolder) convertView.getTag();  
                } 
                
                // A null entry skips binding, so the row keeps the texts and colour of whatever
                // entry it last showed.
                MycarlistModel mycarlistModel = list.get(position);
                if(mycarlistModel!=null)
                {
                	holder.tvCarName.setText(mycarlistModel.car_type);
                	holder.tvCarNum.setText(mycarlistModel.car_number);
                	// Status 0, 1 and 2 map to carstate0, carstate1 and carstate2, coloured
                	// blue_heavy, main_green and orange. Any other value clears the text of
                	// tvSate.
                	if(mycarlistModel.status==0)
                	{
                		holder.tvSate.setText(R.string.carstate0);
                		holder.tvSate.setTextColor(context.getResources().getColor(R.color.blue_heavy));
                	}else if(mycarlistModel.status==1){
                		holder.tvSate.setText(R.string.carstate1);
                		holder.tvSate.setTextColor(context.getResources().getColor(R.color.main_green));
                	}else if(mycarlistModel.status==2){
                		holder.tvSate.setText(R.string.carstate2);
                		holder.tvSate.setTextColor(context.getResources().getColor(R.color.orange));
                	}else{
                		holder.tvSate.setText("");
                	}
                	
                	
                }
                return convertView;  
    }  
        
      
  
    /**
     * Caches the three TextViews so a recycled row is rebound without new findViewById lookups.
     */
    static class ViewHolder  
    {  
        TextView tvCarName,tvCarNum,tvSate;
        
    }  
  
}
