/*
 * Base for list data shown by a caller that fills a layout itself: subclasses build each item view
 * and give the count. This class holds the data list for getItem and passes notifyDataSetChanged
 * on to one registered listener.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * 用于简单的应用场景列表数据adapter
 */
public abstract class ListLinearlayoutAdapter {

	/**
	 * View的数据由该list提供
	 */
	private List dataList;

	/**
	 * 设置数据源
	 * 
	 * @param list
	 */
	public void setData(List list) {
		this.dataList = list;
	}

	/**
	 * 自定义View，重写该方法
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	public abstract View getView(int position, View convertView);

	/**
	 * 返回Item的数量
	 * 
	 * @return
	 */
	public abstract int getItemCount();

	public Object getItem(int position) {
		Object obj = null;
		// Returns null when no list is set or the position is past the end.
		if (dataList != null && dataList.size() > position)
			obj = dataList.get(position);
		return obj;
	}

	/**
	 * 数据源发生变化时，调用此方法刷新layout
	 */
	public void notifyDataSetChanged() {
		// Does nothing until a listener is registered.
		if (listener != null)
			listener.onDataChange();
	}

	private DataSetChangedListener listener;

	/**
	 * 设置数据发生变化的listener
	 * 
	 * @param listener
	 */
	public void setDataSetChangeListener(DataSetChangedListener listener) {
		this.listener = listener;
	}

	public interface DataSetChangedListener {
		public void onDataChange();
	}

}
