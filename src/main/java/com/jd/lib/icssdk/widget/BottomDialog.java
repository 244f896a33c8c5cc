/*
 * Shows a full-width sheet at the bottom of the screen with a list of caller-supplied actions and
 * a cancel button, and reports the chosen one as a FunctionItem. The constructor inflates the
 * layout, sets the window's size, gravity and animation, and looks up the list and cancel views,
 * so the setters can be called right after construction. Callers supply rows with
 * setFunctionConfigList, may restyle cancel with setCancelConfig, and must call
 * setFunctionItemClickListener for list taps to be handled at all.
 */
package com.jd.lib.icssdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

import java.util.List;

public class BottomDialog extends Dialog implements View.OnClickListener , AdapterView.OnItemClickListener{

    public BottomDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_bottom_layout);
        initConfig();
        initView();
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_bottom_layout);
        initConfig();
        initView();
    }

    private ListView functionListView;
    private TextView cancelTv;
    private OnFunctionItemClickListener listener;
    private List<FunctionItem> datas;
    /**
     * Type reported when cancel is tapped; it stays 10010 unless setCancelConfig supplies another.
     */
    private int cancelType = 10010;

    /**
     * 初始化dialog的样式
     */
    private void initConfig() {
        Window window = getWindow();
        //设置宽度 全屏
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置Gravity
        window.setGravity(Gravity.BOTTOM);
        // 设置动画
        window.setWindowAnimations(R.style.CustomDialogAnim);

        // 点击外部是否消失
        setCanceledOnTouchOutside(true);
        // 点击返回键是否消失
        setCancelable(true);
    }

    /**
     * 初始化View
     */
    private void initView() {
        functionListView = (ListView) findViewById(R.id.function_list_view);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(this);
    }

    /**
     * 设置功能集合
     */
    public void setFunctionConfigList(List<FunctionItem> datas) {
        if (functionListView != null) {
            // A null or empty list is ignored and keeps any rows set before, so datas and the
            // adapter always refer to the same list.
            if (datas != null && !datas.isEmpty()) {
                this.datas = datas;
                FunctionAdapter adapter = new FunctionAdapter(datas);
                functionListView.setAdapter(adapter);
            }
        }
    }

    /**
     * 设置取消按钮的样式
     */
    public void setCancelConfig(FunctionItem item) {
        if (cancelTv != null) {
            if (item != null) {
                // TextView.setTextSize(float) reads the size in sp.
                cancelTv.setTextSize(item.textSize);
                cancelTv.setTextColor(item.textColor);
                cancelTv.setText(item.text);

                cancelType = item.type;
            }
        }
    }

    public void setFunctionItemClickListener(OnFunctionItemClickListener listener) {
        this.listener = listener;
        // List taps are wired only here, so without this call the rows do nothing. Passing null
        // keeps the wiring, but onItemClick then neither reports nor dismisses.
        if (functionListView != null) {
            functionListView.setOnItemClickListener(this);
        }
    }

    /**
     * Reports the item and dismisses only when a listener is set and the item is non-null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null){
            if (datas != null && !datas.isEmpty()) {
                // position indexes the same list the adapter was built from, so it stays within
                // range.
                FunctionItem item = datas.get(position);
                if (item != null){
                    listener.onItemClick(this, item);
                    this.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            // Cancel is reported as a new item built from the button's current color and text,
            // with size 0 and cancelType. The dialog is dismissed even when no listener is set.
            listener.onItemClick(this, new FunctionItem(cancelTv.getCurrentTextColor(), 0, String.valueOf(cancelTv.getText()), cancelType));
        }
        this.dismiss();
    }

    /**
     * Keeps a reference to the caller's list, not a copy.
     */
    public class FunctionAdapter extends BaseAdapter{

        private List<FunctionItem> datas;

        public FunctionAdapter(@NonNull List<FunctionItem> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; the item layout is inflated only when the list passes
            // none.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_bottom_function_item_layout, parent, false);
            }
            TextView textTv = (TextView) convertView.findViewById(R.id.function_text_tv);

            FunctionItem item = datas.get(position);
            if (item != null){
                textTv.setTextSize(item.textSize);
                textTv.setTextColor(item.textColor);
                textTv.setText(item.text);
            }
            return convertView;
        }
    }


    /**
     * Holder for one row's look and identity; getFunctionId returns the same value as type.
     */
    public static class FunctionItem{
        public int textColor;
        public int textSize;
        public String text;
        public int type;

        public FunctionItem(int textColor, int textSize, String text,int type) {
            this.textColor = textColor;
            this.textSize = textSize;
            this.text = text;
            this.type = type;
        }

        public int getFunctionId() {
            return type;
        }
    }


    public interface OnFunctionItemClickListener{
        void onItemClick(DialogInterface dialog, FunctionItem item);
    }
}
