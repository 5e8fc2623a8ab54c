/*
 * Lists community search results, one row per ScommlistModel3 entry, showing its cname and
 * address. Rows are recycled through a ViewHolder kept in the view tag. Each bind updates only the
 * two texts and hides the bind icon.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.ScommlistModel3;

import java.util.ArrayList;

public class HomeSearchCommunityAdapter extends BaseAdapter  
{  
      
    private LayoutInflater mInflater;  
     
    private Context context;  
    private ArrayList<ScommlistModel3> list;
    private boolean isShowState;
    /**
     * The constructor only stores isShowState. The caller's list is kept by reference, so getCount
     * and getView read it on every call, and edits appear after notifyDataSetChanged.
     */
    public HomeSearchCommunityAdapter(Context context, ArrayList<ScommlistModel3> list,
    		boolean isShowState)  
    {  
    	this.context = context;  
    	this.list = list;
    	this.isShowState = isShowState;
        mInflater = LayoutInflater.from(context);  
        Log.i("TAG", "@@@@context=" + context);
        Log.e("TAG", "@@@@List="+list);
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
         * holder or the recycled view's tag, before reading it.
         */
        ViewHolder holder = null;  
        public View getView(int position, View convertView, ViewGroup parent)   
        {  

    
                if (convertView == null)  
                {  
                    convertView = mInflater.inflate(R.layout.item_search_community, null);  
                    holder = new ViewHolder(); 
                    holder.tvCom1 = (TextView) convertView
							.findViewById(R.id.tvCom1);
                    holder.tvCom2 = (TextView) convertView
							.findViewById(R.id.tvCom2);
                    holder.ivState = (ImageView) convertView
							.findViewById(R.id.ivState);
                    holder.ivBindcom = (ImageView) convertView
							.findViewById(R.id.ivBindcom);
                    holder.line1 = convertView.findViewById(R.id.line1);
                    holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                    holder.relativeLayout = (LinearLayout) convertView.findViewById(R.id.relativeLayout);
                    convertView.setTag(holder);
                }  
                else   
                {  
                	holder = (ViewHolder) convertView.getTag();  
                } 
        		// Hidden on every bind, so no row shows this icon whatever state its recycled view
        		// was in.
        		holder.ivBindcom.setVisibility(View.GONE);
        		holder.tvCom1.setText(list.get(position).cname);
                holder.tvCom2.setText(list.get(position).address);
                
                return convertView;  
    }  
        
      
  
    /**
     * Of these views, getView writes only to tvCom1, tvCom2 and ivBindcom.
     */
    static class ViewHolder  
    {  
        TextView tvCom1;
        TextView tvCom2;
        ImageView ivState,ivBindcom,ivIcon;
        View line1;
        LinearLayout relativeLayout;
    }  
  
}
