/*
 * Shows quick cards in a RecyclerView, choosing one of two row layouts for each card from its
 * style field and passing taps to a RecyclerViewItemClickListener by position. getItemViewType
 * maps style "1" to cardOne and every other style to cardTwo. onCreateViewHolder inflates the
 * matching layout into a CardHolderOne or CardHolderTwo, and onBindViewHolder fills that holder
 * from the card at the same position. The constructor sets the card list and the listener once,
 * and all three steps share them.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.DisplayUtils;
import com.jd.lib.icssdk.v2.listener.RecyclerViewItemClickListener;
import com.jd.lib.icssdk.v2.model.entity.Template.JIMIQuickCardTemplateData;
import com.jd.lib.icssdk.v2.ui.adapter.viewholder.BaseQuickCardViewHolder;
import com.weltetia.common.utils.JDImageUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickCardAdapter extends RecyclerView.Adapter<BaseQuickCardViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than cardOne gets the layout with text.
     */
    private static final int cardOne = 1;
    private static final int cardTwo = 2;
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 when the constructor gets null; otherwise
     * the field holds the caller's own list reference.
     */
    private List<JIMIQuickCardTemplateData.Cards> cardsList = new ArrayList<>();
    RecyclerViewItemClickListener listener;

    public QuickCardAdapter(Context context, List<JIMIQuickCardTemplateData.Cards> cardList, RecyclerViewItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        if (cardList != null)
            this.cardsList = cardList;
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }

    @Override
    public BaseQuickCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseQuickCardViewHolder holder = null;
        // This must agree with getItemViewType, because onBindViewHolder casts by holder class: a
        // CardHolderOne gets only its image, and every other holder is cast to CardHolderTwo.
        if (viewType == cardOne) {
            View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_item_quick_card_one, parent, false);
            holder = new CardHolderOne(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.jd_ics_sdk_item_quick_card_two, parent, false);
            holder = new CardHolderTwo(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseQuickCardViewHolder viewHolder, final int position) {
        final JIMIQuickCardTemplateData.Cards cards = cardsList.get(position);
        if (viewHolder instanceof CardHolderOne) {
            JDImageUtils.displayImage(cards.url, ((CardHolderOne) viewHolder).card);
            ((CardHolderOne) viewHolder).card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position passed on is the one captured when this row was bound; listener
                    // is called without a null check.
                    listener.OnItemClick(position);
                }
            });
        } else {
            JDImageUtils.displayImage(cards.url, ((CardHolderTwo) viewHolder).card);
            ((CardHolderTwo) viewHolder).cardName.setText(cards.title);
            ((CardHolderTwo) viewHolder).cardMessage.setText(cards.desc);
            // Builds new params from the root view's current width and height, so only the margins
            // change. Example with three cards: positions 0 and 1 get a 10dp left margin only, and
            // position 2, the last, also gets 10dp on the right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(((CardHolderTwo) viewHolder).root_view.getLayoutParams().width, ((CardHolderTwo) viewHolder).root_view.getLayoutParams().height);
            if (position == cardsList.size() - 1) {
                lp.setMargins(DisplayUtils.dip2px(10f), 0, DisplayUtils.dip2px(10f), 0);
            } else {
                lp.setMargins(DisplayUtils.dip2px(10f), 0, 0, 0);
            }
            ((CardHolderTwo) viewHolder).root_view.setLayoutParams(lp);
            ((CardHolderTwo) viewHolder).root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Calls equals on style, so a card with a null style throws here; "1" gives cardOne, and
        // "2" or "" gives cardTwo.
        return (cardsList.get(position).style.equals("1") ? cardOne : cardTwo);
    }

    /**
     * Reads from the same list the adapter binds, so a click position from the listener maps back
     * to its card.
     */
    public JIMIQuickCardTemplateData.Cards getCard(int position) {
        return cardsList.get(position);
    }

    /**
     * Holder for style "1" cards: only an image, which onBindViewHolder loads from the card's url
     * and makes clickable.
     */
    public class CardHolderOne extends BaseQuickCardViewHolder {
        public SimpleDraweeView card;

        public CardHolderOne(View itemView) {
            super(itemView);
            card = (SimpleDraweeView) itemView.findViewById(R.id.service_user_head_portrait);

        }
    }

    /**
     * Holder for every other style: image, title, description and the root view, whose margins and
     * click handler are set at bind time.
     */
    public class CardHolderTwo extends BaseQuickCardViewHolder {
        public SimpleDraweeView card;
        public TextView cardName;
        public TextView cardMessage;
        public View root_view;

        public CardHolderTwo(View itemView) {
            super(itemView);
            root_view = itemView.findViewById(R.id.root_view);
            cardName = (TextView) itemView.findViewById(R.id.card_name);
            cardMessage = (TextView) itemView.findViewById(R.id.card_message);
            card = (SimpleDraweeView) itemView.findViewById(R.id.service_user_head_portrait);
        }
    }
}
