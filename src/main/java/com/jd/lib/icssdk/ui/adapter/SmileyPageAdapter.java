package com.jd.lib.icssdk.ui.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.fragment.ConstantUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the smiley panel. The smileys of AppIcs.mListSmileyTag are laid out PAGE_SIZE to a page
 * in a grid, each page ending with a delete key. A row of dots in the indicator layout shows the
 * page; the pager calls setSelectedIndicator when the page changes.
 */
public class SmileyPageAdapter extends PagerAdapter {

    /**
     * Smileys per page; the grid has 7 columns, so with the delete key a page fills 3 rows.
     */
    private static final int PAGE_SIZE = 20;

    private final FragmentActivity mActivity;
    private final LinearLayout mIndicatorLayout;
    private final ArrayList<ImageView> mIndicators;
    private final List<View> mPages = new ArrayList<View>();
    private final List<String> mTags;
    private OnGridViewItemSelectedListener mPageListener;
    private onGridViewItemSelectedListener mSmileyListener;

    /**
     * Told the page and the cell tapped; the delete key is the cell after the page's smileys.
     */
    public interface OnGridViewItemSelectedListener {
        void onSelected(int pageIndex, int pos);
    }

    /**
     * Told the index of the tapped smiley in the smiley list, or ConstantUtils.SMILEY_DELETE for
     * the delete key.
     */
    public interface onGridViewItemSelectedListener {
        void onSmileyItemSelected(int smileyID);
    }

    /**
     * @param app        the UI side, whose smiley tables (AppIcs.mListSmileyTag, mArraySmiley) are shown
     * @param indicators filled with the page dots added to indicatorLayout
     */
    public SmileyPageAdapter(FragmentActivity activity, AppIcs app, LinearLayout indicatorLayout, ArrayList<ImageView> indicators) {
        mActivity = activity;
        mIndicatorLayout = indicatorLayout;
        mIndicators = indicators == null ? new ArrayList<ImageView>() : indicators;
        mTags = new ArrayList<String>(AppIcs.mListSmileyTag);
        int pageCount = (mTags.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int page = 0; page < pageCount; page++) {
            mPages.add(createPage(page));
        }
        createIndicators(pageCount);
        setSelectedIndicator(0);
    }

    public void setOnGridViewItemSelectedListener(OnGridViewItemSelectedListener listener) {
        mPageListener = listener;
    }

    public void setOnGridViewItemSelectedListener(onGridViewItemSelectedListener listener) {
        mSmileyListener = listener;
    }

    /**
     * Marks the dot of the page as current.
     */
    public void setSelectedIndicator(int position) {
        for (int i = 0; i < mIndicators.size(); i++) {
            mIndicators.get(i).setImageResource(i == position
                    ? R.drawable.jd_ics_sdk_page_tag_pressed : R.drawable.jd_ics_sdk_page_tag_normol);
        }
    }

    private View createPage(final int page) {
        final int first = page * PAGE_SIZE;
        final int count = Math.min(PAGE_SIZE, mTags.size() - first);
        List<Map<String, ?>> cells = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> cell = new HashMap<String, Object>();
            Bitmap bitmap = AppIcs.mArraySmiley.get(mTags.get(first + i));
            if (bitmap != null) {
                cell.put("icon", bitmap);
            }
            cells.add(cell);
        }
        HashMap<String, Object> delete = new HashMap<String, Object>();
        delete.put("icon", R.drawable.jd_ics_sdk_smily_delete_btn);
        cells.add(delete);

        View pageView = LayoutInflater.from(mActivity).inflate(R.layout.jd_ics_sdk_chat_smiley_gridview, null);
        GridView grid = (GridView) pageView.findViewById(R.id.gridview);
        grid.setAdapter(new SmileyAdapter(mActivity, cells));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPageListener != null) {
                    mPageListener.onSelected(page, position);
                }
                if (mSmileyListener != null) {
                    mSmileyListener.onSmileyItemSelected(position < count ? first + position : ConstantUtils.SMILEY_DELETE);
                }
            }
        });
        return pageView;
    }

    private void createIndicators(int pageCount) {
        mIndicators.clear();
        if (mIndicatorLayout == null) {
            return;
        }
        mIndicatorLayout.removeAllViews();
        int margin = (int) (3 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            mIndicatorLayout.addView(dot, params);
            mIndicators.add(dot);
        }
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
