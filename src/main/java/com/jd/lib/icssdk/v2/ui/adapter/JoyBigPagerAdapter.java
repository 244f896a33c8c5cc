/*
 * Splits the big smiley list from SmileManager into pages of eight, each shown as a four-column
 * grid. The constructor inflates every page up front and adds one indicator dot per page, with the
 * first dot marked pressed. instantiateItem attaches a cached page and gives its grid a new
 * JoyRecycleAdapter over that page's slice. A tap on a smiley reports its "path" value to the
 * GridViewItemSelected listener, which is read at tap time, so it can be set after construction.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.R;
import com.weltetia.sdk.dongdongsmilesdk.SmileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JoyBigPagerAdapter extends PagerAdapter {

    /**
     * 每页显示表情数量
     */
    private int mPageSize = 8;

    private RecyclerView mSmileyGridView;

    private ArrayList<View> mPageList;

    private Context mContext;

    /**
     * 表情页面个数
     */
    private int mPageCount;

    private static final int SMILEY_ROWS = 3;

    private LinearLayout mSmileyTagLayout;

    private List<Map<String, ?>> mSmileyList;

    public JoyBigPagerAdapter(Context context, LinearLayout smileyTagLayout, ArrayList<ImageView> pageViewList) {
        mContext = context;
        mSmileyList = SmileManager.mJoyBigSmile;
        mSmileyTagLayout = smileyTagLayout;

        // Rounds up so a partial last page still gets a page: 19 smileys give ceil(19 / 8.0) = 3
        // pages, and an empty list gives 0 pages and no dots.
        mPageCount = (int) Math.ceil((double) mSmileyList.size() / mPageSize);


        // Removes old dots from the layout, but dots are only appended to the caller's
        // pageViewList.
        mSmileyTagLayout.removeAllViews();
        if (mPageList == null) {
            mPageList = new ArrayList<View>();
        }
        // 分页标志view
        for (int i = 0; i < mPageCount; i++) {

            // Inflated without a parent because the pager adds it to its container later, in
            // instantiateItem.
            View parent = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_joy_smile_gridview, null);

            mPageList.add(parent);

            ImageView pointImage = new ImageView(context);
            pointImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            pointImage.setPadding(0, 0, 15, 0);
            if (i == 0) {
                pointImage.setImageResource(R.drawable.jd_ics_sdk_page_tag_pressed);
            } else {
                pointImage.setImageResource(R.drawable.jd_ics_sdk_page_tag_normol);
            }

            pageViewList.add(pointImage);

            mSmileyTagLayout.addView(pointImage);

        }

    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only detaches the view; it stays in mPageList and is attached again if the page comes
        // back.
        container.removeView(mPageList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageContent = mPageList.get(position);

        container.addView(pageContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Overwritten each time a page is attached, so it always holds the grid of the page
        // attached last.
        mSmileyGridView = (RecyclerView) pageContent.findViewById(R.id.joy_recycle);

        GridLayoutManager manager = new GridLayoutManager(mContext, 4);

        mSmileyGridView.setLayoutManager(manager);
        int start = position * mPageSize;

        int end = (position + 1) * (mPageSize);

        // Clamps the end to the list size: with 19 smileys, page 2 runs from 16 to 24, which
        // becomes 19.
        end = end > mSmileyList.size() - 1 ? mSmileyList.size() : end;

        // subList is a view onto mSmileyList for indices start to end - 1, not a copy.
        final JoyRecycleAdapter adapter = new JoyRecycleAdapter(mContext, mSmileyList.subList(start, end));

        mSmileyGridView.setAdapter(adapter);
        adapter.setListener(new JoyRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // This position is the cell's index inside the page's slice, not the page number,
                // and it is looked up in that same slice.
                if (mListener != null) {
                    mListener.onGridViewItemSelected((String) adapter.getList().get(position).get("path"));
                }
            }
        });

        return pageContent;
    }

    /**
     * Stays null until setOnGridViewItemSelectedListener is called; taps made before that are
     * ignored.
     */
    GridViewItemSelected mListener;

    /**
     * @param listener void
     * @Title: setOnGridViewItemSelectedListener
     */
    public void setOnGridViewItemSelectedListener(GridViewItemSelected listener) {
        mListener = listener;
    }

    public interface GridViewItemSelected {

        /**
         * @param path void
         * @Title: onGridViewItemSelected
         */
        void onGridViewItemSelected(String path);
    }
}
