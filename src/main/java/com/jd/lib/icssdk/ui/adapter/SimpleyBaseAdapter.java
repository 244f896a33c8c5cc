/*
 * Abstract BaseAdapter over a list of T. It leaves the standard adapter methods abstract and adds
 * two list hooks, getAllListItem and notifyDataSetChanged(list), which subclasses must implement.
 */
package com.jd.lib.icssdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;

import java.util.List;

/**
 * 简单的BaseAdapter
 */
public abstract class SimpleyBaseAdapter<T> extends BaseAdapter {
	private ListView listView;
	/** 消息界面Adapter所需 */
	protected SmileyParser sp;

	/**
	 * Ignores both arguments and sets no field; each subclass has to keep its own list.
	 */
	SimpleyBaseAdapter(Context context, List<T> list) {
	}

	/**
	 * 获取总数据
	 */
	public abstract List<T> getAllListItem();

	/**
	 * 刷新数据
	 */
	public abstract void notifyDataSetChanged(List<T> list);

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract int getCount();

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
