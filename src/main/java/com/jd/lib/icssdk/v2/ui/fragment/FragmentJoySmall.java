/*
 * Wires the smiley pager to the input box: onCreateView inflates the panel, finds the pager and
 * its indicator row, then initSmileyData builds the adapter with both and adds two listeners. The
 * adapter reports each tap as a smiley index, and the listener edits the box's Editable in place,
 * so the change shows at once without a separate refresh. The page listener keeps the indicator
 * row in step with the visible page.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.fragment.ConstantUtils;
import com.jd.lib.icssdk.ui.adapter.SmileyPageAdapter;
import com.jd.lib.icssdk.widget.EditTextWithSmiley;
import com.weltetia.sdk.dongdongsmilesdk.SmileyParser;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * First page of the emoticon panel of the input bars: the small smileys, paged by
 * SmileyPageAdapter. A picked smiley is put into the input box at the cursor, drawn as its
 * picture; the delete key removes the character before the cursor.
 * The input box comes with the constructor; a copy the system recreates has none and ignores
 * picks.
 */
@SuppressLint("ValidFragment")
public class FragmentJoySmall extends Fragment {

    static final String TAG = FragmentJoySmall.class.getSimpleName();

    /**
     * Set only by the one-argument constructor; while it is null, every pick is dropped at the top
     * of the listener.
     */
    private EditTextWithSmiley mInputBox;
    private ViewPager mSmileyPager;
    private LinearLayout mIndicatorLayout;
    private SmileyPageAdapter mSmileyPageAdapter;
    /**
     * Created empty here and handed to the adapter together with the indicator row.
     */
    ArrayList<ImageView> mSmileyTagList;

    /**
     * The no-argument form leaves mInputBox null, so picks in such an instance change nothing.
     */
    public FragmentJoySmall() {
        super();
    }

    public FragmentJoySmall(EditTextWithSmiley inputBox) {
        mInputBox = inputBox;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.jd_ics_sdk_chat_fragment_joy_small, container, false);
        mSmileyPager = (ViewPager) rootView.findViewById(R.id.joyPager);
        mIndicatorLayout = (LinearLayout) rootView.findViewById(R.id.indicatorLayout);
        initSmileyData();
        return rootView;
    }

    private void initSmileyData() {
        mSmileyTagList = new ArrayList<ImageView>();
        mSmileyPageAdapter = new SmileyPageAdapter(getActivity(), AppIcs.getInstance(), mIndicatorLayout, mSmileyTagList);
        mSmileyPager.setAdapter(mSmileyPageAdapter);
        mSmileyPageAdapter.setOnGridViewItemSelectedListener(new SmileyPageAdapter.onGridViewItemSelectedListener() {
            @Override
            public void onSmileyItemSelected(int smileyID) {
                if (mInputBox == null) {
                    return;
                }
                Editable text = mInputBox.getText();
                // Android reports -1 when the box has no cursor, so both ends are clamped to 0;
                // the ends can also come reversed (start 5, end 2), hence the min/max below.
                int start = Math.max(mInputBox.getSelectionStart(), 0);
                int end = Math.max(mInputBox.getSelectionEnd(), 0);
                if (smileyID == ConstantUtils.SMILEY_DELETE) {
                    // A selection is deleted as a whole; otherwise one character before the cursor.
                    if (start != end) {
                        text.delete(Math.min(start, end), Math.max(start, end));
                    } else if (start > 0) {
                        text.delete(start - 1, start);
                    }
                } else if (smileyID >= 0 && smileyID < AppIcs.mListSmileyTag.size()) {
                    // The range check keeps get from throwing for an index the adapter sends
                    // beyond the tag list; the tag text is turned into a spanned CharSequence that
                    // draws as the picture.
                    CharSequence smiley = SmileyParser.getInstance().addSmileySpans(AppIcs.mListSmileyTag.get(smileyID));
                    // One call covers both cases: with a bare cursor at 3 the range is 3..3 and
                    // the smiley is inserted, while a selection 2..5 is replaced by it.
                    text.replace(Math.min(start, end), Math.max(start, end), smiley);
                } else {
                    // Negative ids and ids past the tag list, other than the delete key, are
                    // logged and ignored.
                    LogUtils.d(TAG, "onSmileyItemSelected: no smiley " + smileyID);
                }
            }
        });
        mSmileyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Without this the highlighted dot would stay on the first page while the user
                // swipes.
                mSmileyPageAdapter.setSelectedIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
