/*
 * Binds a picture-and-text template into the rows of a bottom list; each bean is typed as text or
 * picture. Position 0 is a description row, shown only when it is text with content. Each later
 * row is either an image or a smaller grey text; an image is sized to the screen width from its
 * stated width and height and opens full screen on tap. Taps on rows after the first go through
 * dispatchItemClick to an OnItemClickListener when one is set. The bean list is held by reference,
 * so the getters, setters and appends share one list with the caller.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.PictureTextTemplateData;
import com.jd.lib.icssdk.v2.model.entity.messageshow.MessageShowBaseEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BasePictureTextBottomHolder;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureTextBottomAdapter extends RecyclerView.Adapter<BasePictureTextBottomHolder> {
    Context context;
    private RecyclerViewItemClickListener listener;
    /**
     * Starts as an empty list, but the four-argument constructor and setPicTextBeanList replace it
     * with the caller's own list, so later appends also change that list.
     */
    private List<PictureTextTemplateData.TplDataBean.DataBean> picTextBeanList = new ArrayList<>();
    private String TAG = PictureTextBottomAdapter.class.getSimpleName();
    private ChattingState chattingState;
    /**
     * Prefix put in front of picture contents that start with "jfs", so that a bare storage path
     * becomes a loadable URL.
     */
    private final String URL_PRE = "https://img10.360buyimg.com/n0/s200x200_";
    private MessageShowBaseEntity entity;


    /**
     * Leaves chattingState and entity null and the list empty; rows appear only after a list is
     * set or appended.
     */
    public PictureTextBottomAdapter(final Context context) {
        this.context = context;
    }

    public PictureTextBottomAdapter(Context context, ChattingState chattingState, MessageShowBaseEntity entity, List<PictureTextTemplateData.TplDataBean.DataBean> picTextBeanList) {
        this.context = context;
        this.entity = entity;
        this.chattingState = chattingState;
        this.picTextBeanList = picTextBeanList;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
     * rows to refresh.
     */
    public void setPicTextBeanList(List<PictureTextTemplateData.TplDataBean.DataBean> picTextBeanList) {
        this.picTextBeanList = picTextBeanList;
    }

    public List<PictureTextTemplateData.TplDataBean.DataBean> getPicTextBeanList() {
        return picTextBeanList;
    }

    /**
     * Appends at the end of the current list, mutating whatever list was last set, then redraws
     * every row; a null argument throws from addAll.
     */
    public void addPictureTextBeanList(List<PictureTextTemplateData.TplDataBean.DataBean> picTextBeanList) {
        this.picTextBeanList.addAll(this.picTextBeanList.size(), picTextBeanList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Row tap for FragmentListBottomWindow. The view handed over carries a ViewHolder tag with the
     * position the row was bound at, so the window can check the tap is still for that row.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Tag of the view handed to OnItemClickListener.
     */
    public static class ViewHolder {
        public int position;

        ViewHolder(int position) {
            this.position = position;
        }
    }

    OnItemClickListener onItemClickListener;

    /**
     * Once this listener is set, a row tap goes to it instead of the row's own action.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<PictureTextTemplateData.TplDataBean.DataBean> getPicTxts() {
        return picTextBeanList;
    }

    /**
     * Hands a row tap to onItemClickListener, with v tagged for the row; false when none is set.
     */
    final boolean dispatchItemClick(View v, int position) {
        if (onItemClickListener == null) {
            return false;
        }
        // A new tag is written on every tap, so a recycled view never carries a stale position
        // from an earlier dispatch.
        v.setTag(new ViewHolder(position));
        onItemClickListener.onItemClick(v, position);
        return true;
    }

    public BasePictureTextBottomHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
        // The second parameter is the view type, not a position. All rows share one layout, so a
        // holder can move between description, text and image rows, and each bind must reset both
        // views' visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_chat_layout_mode_pic_text_list_item_dialog_templet, viewGroup, false);
        BasePictureTextBottomHolder holder = new BasePictureTextBottomHolder(view);
        return holder;
    }

    public void onBindViewHolder(BasePictureTextBottomHolder holder, int index) {
        // Rows after the description report taps to the window's listener (a picture's own tap,
        // opening it, takes precedence on the picture); the description row takes none. Set on
        // every bind, as holders are recycled.
        holder.itemContainer.setOnClickListener(index == 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(v, index);
            }
        });
        // Position 0 is only ever read as a description. Type "1" with non-empty content shows as
        // 14sp dark text; anything else, a picture included, hides both views so the row
        // collapses.
        if (index == 0) {
            String type = picTextBeanList.get(index).type;
            String content = picTextBeanList.get(index).content;
            if (("1").equals(type) && !TextUtils.isEmpty(content)) {
                holder.cardImg.setVisibility(View.GONE);
                holder.cardIntroduction.setVisibility(View.VISIBLE);
                holder.cardIntroduction.setTextColor(context.getResources().getColor(R.color.c_252525));
                holder.cardIntroduction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String contentStr = TextUtils.isEmpty(content) ? "" : content;
                holder.cardIntroduction.setTextSupportHtml(contentStr);
            } else {
                holder.cardImg.setVisibility(View.GONE);
                holder.cardIntroduction.setVisibility(View.GONE);
            }
        } else {
            String type = picTextBeanList.get(index).type;
            String content = picTextBeanList.get(index).content;
            // Only type "2" is a picture; any other type, including null, falls to the text
            // branch.
            if (("2").equals(type)) {    //1=文字，2=图片
                holder.cardImg.setVisibility(View.VISIBLE);
                holder.cardIntroduction.setVisibility(View.GONE);
                // Sets the size before loading starts, so the view takes its final height even
                // while the placeholder shows.
                adapterImageWidthAndHeight(holder.cardImg, picTextBeanList.get(index).width, picTextBeanList.get(index).height);

                // A content of "jfs/a.jpg" becomes URL_PRE + "jfs/a.jpg"; a value that is already
                // a full URL, or has "jfs" later in the string, is left as it is.
                if (content.indexOf("jfs") == 0) {
                    content = URL_PRE + content;
                }
                // Final copy so the click listener opens the same, possibly prefixed, URL that was
                // loaded.
                final String contentTmp = content;
                JDDisplayImageOptions options = new JDDisplayImageOptions();
                // The same gray placeholder covers both a failed load and an empty URI.
                options.showImageOnFail(R.drawable.sh_grayplaceholder_big);
                options.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.sh_grayplaceholder_big));
                JDImageUtils.displayImage(content, holder.cardImg, options);

                // Replaced on every bind, so a recycled holder opens the picture of the row it is
                // now bound to.
                holder.cardImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            /*跳转至 截图全屏 page*/
                        MessageShowUitl.moveToPictureView(context, contentTmp);
                    }
                });
            } else {              //文字
                holder.cardImg.setVisibility(View.GONE);
                // A text row with empty content hides its text as well, leaving the row blank.
                if (TextUtils.isEmpty(content)) {
                    holder.cardIntroduction.setVisibility(View.GONE);
                } else {
                    holder.cardIntroduction.setVisibility(View.VISIBLE);
                    holder.cardIntroduction.setTextColor(context.getResources().getColor(R.color.c_666666));
                    // Body text uses 12dp while the description uses 14sp, so body text does not
                    // follow the system font-size setting.
                    holder.cardIntroduction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    holder.cardIntroduction.setTextSupportHtml(content);
                }
            }
        }
    }

    /*根据原来的宽高 计算出当前的 图片宽高*/
    private void adapterImageWidthAndHeight(SimpleDraweeView cardImg, String width, String height) {
        // Target width is the screen width less 30dp, which matches the 15dp left and right
        // margins set below.
        int widthPx = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(30);
        if (width != null && height != null) {  //有宽高
            try {
                int widthT = Integer.parseInt(width);
                int heightT = Integer.parseInt(height);

                // Keeps the source aspect ratio in integer pixels. Example: a 750x1000 picture on
                // a 1080px screen, where dip2px(30) gives 90, has widthPx 990 and heightPx
                // 990*1000/750 = 1320.
                int heightPx = widthPx * heightT / widthT;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, heightPx);
                params.leftMargin = DisplayUtils.dip2px(15);
                params.rightMargin = DisplayUtils.dip2px(15);
                params.topMargin = DisplayUtils.dip2px(6);
                params.bottomMargin = DisplayUtils.dip2px(6);
                cardImg.setLayoutParams(params);
            } catch (Exception e) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, widthPx);
                params.leftMargin = DisplayUtils.dip2px(15);
                params.rightMargin = DisplayUtils.dip2px(15);
                params.topMargin = DisplayUtils.dip2px(6);
                params.bottomMargin = DisplayUtils.dip2px(6);
                cardImg.setLayoutParams(params);
            }
        } else {    //无宽高
            // When either dimension is missing the image is square, widthPx by widthPx.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, widthPx);
            params.leftMargin = DisplayUtils.dip2px(15);
            params.rightMargin = DisplayUtils.dip2px(15);
            params.topMargin = DisplayUtils.dip2px(6);
            params.bottomMargin = DisplayUtils.dip2px(6);
            cardImg.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the description row at position 0 as well as the content rows.
        return picTextBeanList.size();
    }

}
