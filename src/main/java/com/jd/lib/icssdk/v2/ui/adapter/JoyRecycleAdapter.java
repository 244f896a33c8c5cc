/*
 * Binds a list of maps, each with a "path" string, to grid cells that show the image and a
 * caption. Glide loads the image from the path parsed as a URI. The caption is taken from the
 * joy_big_smile string array, using the number in the file name. A tap on the image passes the
 * cell's position to the listener set through setListener.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jd.lib.icssdk.R;

import java.util.List;
import java.util.Map;

public class JoyRecycleAdapter extends RecyclerView.Adapter<JoyRecycleAdapter.ViewHolder> {

    private List<Map<String, ?>> joys;

    private Context context;

    OnItemClickListener listener;

    private String[] textArray;

    public JoyRecycleAdapter(Context context, List<Map<String, ?>> joys) {
        this.context = context;
        this.joys = joys;
        // Captions are read once per adapter and indexed later by the number taken from each path.
        textArray = this.context.getResources().getStringArray(R.array.joy_big_smile);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_itemt_joy_big_smile, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String path = (String) joys.get(position).get("path");
        // Caches every Glide-loaded image on disk and keeps it in memory, so paging back does not
        // reload it.
        Glide.with(context).load(Uri.parse(path)).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                .into(holder.imageView);
        // Takes the text after the last underscore up to the first dot as a 1-based number: a path
        // ending in "joy_3.png" gives 3, and so caption index 2.
        int num = Integer.parseInt(path.substring(path.lastIndexOf("_") + 1, path.indexOf(".")));
        holder.name.setText(textArray[num - 1]);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener from setListener; JoyBigPagerAdapter sets it right after
                // attaching this adapter.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return joys.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.joy_pic);
            name = (TextView) itemView.findViewById(R.id.joy_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Returns the same list the cells are bound to, so a clicked position can be looked up in it.
     */
    public List<Map<String, ?>> getList() {
        return joys;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
