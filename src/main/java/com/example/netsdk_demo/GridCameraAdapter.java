/*
 * Shows a list of video channel records as a grid of cells, each with the channel name and a
 * marker image that is visible only while the record reports it is playing. The view holder looks
 * up the title and image views once per inflated cell, and onBindViewHolder fills them from the
 * record at the bound position. Taps on a cell are forwarded as that position to the listener
 * registered through setOnItemClickListener.
 */
package com.example.netsdk_demo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S;

import java.util.List;

public class GridCameraAdapter extends RecyclerView.Adapter<GridCameraAdapter.GridViewHolder> {
	
	private Context mContext;
	
	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * Kept by reference, not copied, so changes the caller makes to this list appear here once the
	 * caller calls notifyDataSetChanged.
	 */
	private List<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S> list;
	
	public GridCameraAdapter(Context context, List<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S> list) {
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflated with a null parent, so the item layout's root layout params are not resolved
		// against the RecyclerView.
		View view  = View.inflate(mContext, R.layout.item_grid, null);
		
		return new GridViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(GridViewHolder holder, final int position) {
		
		NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S info = list.get(position);
		
		holder.title.setText(info.szChnName);
		
		if(info.isPlaying()){
			holder.image.setVisibility(View.VISIBLE);
			
		}else {
			// INVISIBLE rather than GONE keeps the image's space, so a cell keeps the same size
			// whether or not it is playing.
			holder.image.setVisibility(View.INVISIBLE);
			
		}
		// A fresh listener is set on every bind so the captured position matches the bound item.
		// setOnItemClickListener must be called before any click, since the listener is used
		// without a null check.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.itemClick(position);
			}
		});
		
	}
	
	@Override
	public int getItemCount() {
		
		return list.size();
	}
	
	public class GridViewHolder extends RecyclerView.ViewHolder {
		
		TextView title;
		ImageView image;
		
		public GridViewHolder(View itemView) {
			super(itemView);
			
			title = itemView.findViewById(R.id.title);
			image = itemView.findViewById(R.id.image);
		}
	}
	
	public interface OnItemClickListener {
		void itemClick(int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
}
