/*
 * Renders a received chat card that asks the user to rate the service, and sends the rating back.
 * init inflates the layout, looks up the views and stores the shared ChattingState, so it must run
 * before update, which binds one ChatDownInviteEvaluateEntity and may rebind the same view to
 * another entity. Star taps in onClick set levelNumber, check the stars cumulatively and show the
 * tag panel only for ratings one and two, while onCheckedChanged keeps the solved and unsolved
 * boxes exclusive and refreshes the confirm button. The confirm listener sends the score, tags and
 * solved option through MessageSendUtil, then sets hasEvaluate on both the view and the entity, so
 * later binds draw the card locked through setCheckBoxInValid.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.UIHelper;
import com.jd.lib.icssdk.v2.common.ChattingEvent;
import com.jd.lib.icssdk.v2.common.MessageSendUtil;
import com.jd.lib.icssdk.v2.common.MessageShowUitl;
import com.jd.lib.icssdk.v2.model.entity.messageshow.ChatDownInviteEvaluateEntity;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.view.htmltext.HtmlTextView;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.common.utils.JDImageUtils;
import com.weltetia.jdsdk.mta.JDMtaUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownChatInviteEvaluate;

/**
 * @ClassName ChatDownEvaluateView
 * @Description 发送评价卡片
 */
public class ChatDownEvaluateView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IChatView<ChatDownInviteEvaluateEntity> {

    private LinearLayout commentCardContainer;
    private LinearLayout textMessageContainer;
    private LinearLayout boolMessageContainer;
    private HtmlTextView chatBoolText;
    private ImageView retrySendLeftMessage;
    private SimpleDraweeView serviceHeadPortrait;
    private TextView chatBoolTime;
    private LinearLayout llSatisfacy;
    private CheckBox cbAttitudeSolve;
    private CheckBox cbAttitudeSolveNot;
    CheckBox serviceLevelImgThree;
    CheckBox serviceLevelImgFour;
    CheckBox serviceLevelImgFive;
    CheckBox serviceLevelImgOne;
    CheckBox serviceLevelImgTwo;
    /**
     * Chosen star count from 1 to 5; -1 means no star picked yet, and the confirm listener will
     * not send while it holds -1.
     */
    int levelNumber = -1;
    private LinearLayout chatBoolContainer;
    private LinearLayout serviceLevelImgContainer;
    CheckedTextView commentCardConfirm;
    private CheckBox commentReplyService;
    private CheckBox commentAttitudeService;
    private CheckBox commentGoodService;
    ChattingState chattingState;
    private TextView commentTitle;
    private TextView mTvNickName;

    /**
     * Copied from the entity on each bind and set on submit; while true, star taps are ignored and
     * the inputs stay locked.
     */
    boolean hasEvaluate = false;

    /**
     * Avatar address resolved on each bind from the chatting state and the sender's client type.
     */
    private String mVenderAvatarNew;

    /**
     * Confirm button label read from the layout in init, so update can restore it on a view that
     * showed the finished label for an earlier entity.
     */
    private CharSequence mConfirmText;

    public ChatDownEvaluateView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatDownEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDownEvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Used for the tracking calls; assigned only in the single-argument constructor.
     */
    Context context;

    @Override
    public void update(final ChatDownInviteEvaluateEntity entity) {
        if (entity.localState.need2ShowDownNickName) {
            mTvNickName.setText(entity.localState.showDownNickName);
            mTvNickName.setVisibility(VISIBLE);
        } else {
            mTvNickName.setVisibility(GONE);
        }
        // The text bubble is shown only when the packet is an evaluate invite whose body carries a
        // non-empty message, which is rendered as HTML.
        if ((entity.packet instanceof TcpDownChatInviteEvaluate && !TextUtils.isEmpty(((TcpDownChatInviteEvaluate) entity.packet).body.msg))) {
            chatBoolContainer.setVisibility(View.VISIBLE);
            chatBoolText.setTextSupportHtml(((TcpDownChatInviteEvaluate) entity.packet).body.msg);
            textMessageContainer.setVisibility(View.VISIBLE);
        } else {
            textMessageContainer.setVisibility(GONE);
        }

        mVenderAvatarNew = MessageShowUitl.getVenderAvatar(chattingState, entity.packet == null ? "" : entity.packet.from.clientType);
        // A state value other than 0, 1 or 2 leaves the indicator's visibility as the previous
        // bind left it.
        if (entity != null && entity.msgState != null) {
            // 0: sent, 1: sending, 2: send failed
            if (entity.msgState.state == 0) {
                retrySendLeftMessage.setVisibility(GONE);
            } else if (entity.msgState.state == 1) {
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.message_sending_icon));
                retrySendLeftMessage.setVisibility(VISIBLE);
            } else if (entity.msgState.state == 2) {
                retrySendLeftMessage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.send_fail));
                retrySendLeftMessage.setVisibility(VISIBLE);
            }
        }
        if (entity.localState != null && entity.localState.showTime) {
            chatBoolTime.setVisibility(VISIBLE);
            chatBoolTime.setText(MessageShowUitl.getNewChatTime(entity.packet.timestamp));
        } else {
            chatBoolTime.setVisibility(GONE);
        }

        // The default service portrait is used both when loading fails and when the address is
        // empty.
        JDDisplayImageOptions options = new JDDisplayImageOptions();
        options.showImageOnFail(R.drawable.service_head_portrait_icon);
        options.showImageForEmptyUri(getResources().getDrawable(R.drawable.service_head_portrait_icon));
        JDImageUtils.displayImage(mVenderAvatarNew, serviceHeadPortrait, options);
        serviceHeadPortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.gotoShopPage(getContext(), chattingState.mShopedVenderId);
                JDMtaUtils.onClickWithPageId(context, "DongdongChat_MerchantAvatar", null, "", chattingState.mVenderId, "DongdongChat_Main");

            }
        });

        // hasEvaluate keeps its previous value when localState is null, so a reused view can carry
        // it over from the last entity.
        if (entity.localState != null) {
            hasEvaluate = entity.hasEvaluate;
        }
        if (hasEvaluate) {
            setCheckBoxInValid();
        } else {
            // Setting a click listener also makes each star clickable again after an earlier lock
            // had turned clickability off.
            serviceLevelImgOne.setOnClickListener(this);
            serviceLevelImgTwo.setOnClickListener(this);
            serviceLevelImgThree.setOnClickListener(this);
            serviceLevelImgFour.setOnClickListener(this);
            serviceLevelImgFive.setOnClickListener(this);
            // The lock listeners from setCheckBoxInValid are removed before unchecking, so the
            // resets below do not trigger them.
            serviceLevelImgOne.setOnCheckedChangeListener(null);
            serviceLevelImgTwo.setOnCheckedChangeListener(null);
            serviceLevelImgThree.setOnCheckedChangeListener(null);
            serviceLevelImgFour.setOnCheckedChangeListener(null);
            serviceLevelImgFive.setOnCheckedChangeListener(null);
            serviceLevelImgOne.setChecked(false);
            serviceLevelImgTwo.setChecked(false);
            serviceLevelImgThree.setChecked(false);
            serviceLevelImgFour.setChecked(false);
            serviceLevelImgFive.setChecked(false);
            // The rating is cleared together with the stars, so a reused view never submits the
            // level picked for another entity.
            levelNumber = -1;
            commentReplyService.setClickable(true);
            commentAttitudeService.setClickable(true);
            commentGoodService.setClickable(true);
            cbAttitudeSolve.setClickable(true);
            cbAttitudeSolveNot.setClickable(true);
            commentCardConfirm.setText(mConfirmText);
            changeConfirmButton();
        }
        // The exposure event fires at most once per entity, flagged in its local state, and never
        // for cached messages.
        if (!entity.localState.hasExproMta && !entity.localState.isCacheMessage) {
            entity.localState.hasExproMta = true;
            JDMtaUtils.onClickWithPageId(getContext(), "DongdongChat_SatisfactionCardExpo", null, "", chattingState.mVenderId, "DongdongChat_Main");
        }
        // Setting this listener also makes the button clickable, so the levelNumber check inside
        // is what blocks a submit before any star is picked.
        commentCardConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (levelNumber != -1) {
                    if (!hasEvaluate) {
                        // The score is (levelNumber - 1) * 25 as a string, so 1 star sends "0", 3
                        // stars send "50" and 5 stars send "100".
                        MessageSendUtil.sendEvaluate("chat_evaluate",
                                chattingState.mVenderAppId,
                                chattingState.mGroupId,
                                chattingState.mVenderId,
                                (levelNumber - 1) * 25 + "",
                                "",
                                "",
                                chattingState.mPid,
                                "4.2",
                                getSolvedOption(),
                                getLabel());
                        // Marking the entity as well as the view keeps the card locked when the
                        // entity is bound again later.
                        entity.hasEvaluate = true;
                        hasEvaluate = true;
                        commentCardConfirm.setBackgroundResource(R.drawable.jd_ics_sdk_mode_card_comment_finish_bg);
                        commentCardConfirm.setTextColor(getResources().getColor(R.color.c_999999));
                        commentCardConfirm.setText(getContext().getResources().getString(R.string.card_comment_has_finish));
                        commentCardConfirm.setClickable(false);
                        commentCardConfirm.setOnClickListener(null);
                        // Locking after the send also fires the submit tracking event with the
                        // chosen level.
                        setCheckBoxInValid();
                    }
                }
            }
        });
        // On a bind of an already rated card the finished label and grey style replace the submit
        // look, and the button is made unclickable.
        if (hasEvaluate) {
            commentCardConfirm.setBackgroundResource(R.drawable.jd_ics_sdk_mode_card_comment_finish_bg);
            commentCardConfirm.setTextColor(getResources().getColor(R.color.c_999999));
            commentCardConfirm.setText(getContext().getResources().getString(R.string.card_comment_has_finish));
            commentCardConfirm.setClickable(false);
        }
    }

    /**
     * Collects the texts of the checked tag boxes in a fixed order, reply then attitude then good;
     * the list is empty when none is checked.
     */
    final List<String> getLabel() {
        List<String> label = new ArrayList<>();
        addLabelByCheckbox(label, commentReplyService);
        addLabelByCheckbox(label, commentAttitudeService);
        addLabelByCheckbox(label, commentGoodService);
        return label;
    }

    /**
     * A box with empty text is skipped even when checked, so only labels that carry text are sent.
     */
    private void addLabelByCheckbox(List<String> addTo, CheckBox box) {
        if (addTo != null && box != null) {
            if (!TextUtils.isEmpty(box.getText())) {
                if (box.isChecked()) {
                    addTo.add(box.getText().toString());
                }
            }
        }
    }

    /**
     * Encodes the solved answer for the send call: "1" for solved, "0" for not solved, "-1" when
     * neither box is checked.
     */
    final String getSolvedOption() {
        return cbAttitudeSolve.isChecked() ? "1" : cbAttitudeSolveNot.isChecked() ? "0" : "-1";
    }


    /**
     * Freezes every input of a rated card; update calls it for cards already rated and the confirm
     * listener calls it right after sending.
     */
    final void setCheckBoxInValid() {
        serviceLevelImgOne.setOnClickListener(null);
        serviceLevelImgTwo.setOnClickListener(null);
        serviceLevelImgThree.setOnClickListener(null);
        serviceLevelImgFour.setOnClickListener(null);
        serviceLevelImgFive.setOnClickListener(null);

        // Clearing click listeners alone does not stop a CheckBox from toggling itself, so
        // clickability is switched off as well.
        serviceLevelImgOne.setClickable(false);
        serviceLevelImgTwo.setClickable(false);
        serviceLevelImgThree.setClickable(false);
        serviceLevelImgFour.setClickable(false);
        serviceLevelImgFive.setClickable(false);
        commentReplyService.setClickable(false);
        commentAttitudeService.setClickable(false);
        commentGoodService.setClickable(false);
        cbAttitudeSolve.setClickable(false);
        cbAttitudeSolveNot.setClickable(false);

        // Each star re-enables its own clickability only if it becomes unchecked, and a checked
        // star stays unclickable.
        serviceLevelImgOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serviceLevelImgOne.setClickable(!isChecked);
            }
        });
        serviceLevelImgTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serviceLevelImgTwo.setClickable(!isChecked);
            }
        });
        serviceLevelImgThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serviceLevelImgThree.setClickable(!isChecked);
            }
        });
        serviceLevelImgFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serviceLevelImgFour.setClickable(!isChecked);
            }
        });
        serviceLevelImgFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serviceLevelImgFive.setClickable(!isChecked);
            }
        });
        // The tracking label joins app id, level and submit status with underscores, for example
        // an app id, "_4_" and "1" for four stars with solved.
        JDMtaUtils.onClickWithPageId(context, "DongdongChat_SumitSatisfaction", null, chattingState.mVenderAppId + "_" + levelNumber + "_" + getSubmitStatus(),
                chattingState.mVenderId, "DongdongChat_Main");
    }

    /**
     * Uses a different encoding from getSolvedOption: "1" for solved, "2" for not solved and an
     * empty string when neither is checked.
     */
    private String getSubmitStatus() {
        if (cbAttitudeSolve.isChecked()) {
            return "1";
        } else if (cbAttitudeSolveNot.isChecked()) {
            return "2";
        }
        return "";
    }

    @Override
    public void init(ChattingState chattingState) {
        // The layout is inflated into this view, which acts as its parent.
        LayoutInflater.from(getContext()).inflate(R.layout.jd_ics_sdk_chat_layout_evaluate_left_templet, this);
        commentCardContainer = (LinearLayout) findViewById(R.id.comment_card_container);
        mTvNickName = findViewById(R.id.tv_chat_down_nickname);
        commentTitle = (TextView) findViewById(R.id.comment_title);
        serviceLevelImgContainer = (LinearLayout) findViewById(R.id.service_level_img_container);
        serviceLevelImgOne = (CheckBox) findViewById(R.id.service_level_img_one);
        serviceLevelImgTwo = (CheckBox) findViewById(R.id.service_level_img_two);
        serviceLevelImgThree = (CheckBox) findViewById(R.id.service_level_img_three);
        serviceLevelImgFour = (CheckBox) findViewById(R.id.service_level_img_four);
        serviceLevelImgFive = (CheckBox) findViewById(R.id.service_level_img_five);
        commentCardConfirm = (CheckedTextView) findViewById(R.id.comment_card_confirm);
        // Captured before any bind changes the label, so it holds the layout's own text.
        mConfirmText = commentCardConfirm.getText();

        textMessageContainer = (LinearLayout) findViewById(R.id.text_message_container);
        chatBoolText = (HtmlTextView) findViewById(R.id.chat_bool_text);
        retrySendLeftMessage = (ImageView) findViewById(R.id.retry_send_left_message);
        serviceHeadPortrait = (SimpleDraweeView) findViewById(R.id.service_user_head_portrait);
        chatBoolTime = (TextView) findViewById(R.id.chat_bool_time);

        chatBoolContainer = findViewById(R.id.chat_bool_container);
        boolMessageContainer = findViewById(R.id.bool_message_container);
        llSatisfacy = findViewById(R.id.ll_satisfy);
        commentReplyService = findViewById(R.id.comment_reply_service);
        commentAttitudeService = findViewById(R.id.comment_attitude_service);
        commentGoodService = findViewById(R.id.comment_good_service);
        cbAttitudeSolve = findViewById(R.id.cb_attitude_solve);
        cbAttitudeSolveNot = findViewById(R.id.cb_attitude_solve_not);
        // The solved pair and the three tag boxes share onCheckedChanged; the stars use onClick
        // instead.
        cbAttitudeSolve.setOnCheckedChangeListener(this);
        cbAttitudeSolveNot.setOnCheckedChangeListener(this);
        commentReplyService.setOnCheckedChangeListener(this);
        commentAttitudeService.setOnCheckedChangeListener(this);
        commentGoodService.setOnCheckedChangeListener(this);
        this.chattingState = chattingState;
        // The button starts unchecked and unclickable until a star selection enables it.
        commentCardConfirm.setChecked(false);
        commentCardConfirm.setClickable(false);
    }

    /**
     * Called only from onClick, and onClick only runs it while hasEvaluate is false, so in that
     * path the button always gets the white-on-submit style.
     */
    private void changeConfirmButton() {
        if (hasEvaluate) {
            commentCardConfirm.setBackgroundResource(R.drawable.jd_ics_sdk_mode_comment_has_finish_bg);
            commentCardConfirm.setTextColor(getResources().getColor(R.color.c_999999));
        } else {
            commentCardConfirm.setBackgroundResource(R.drawable.jd_ics_sdk_mode_card_comment_submit_bg);
            commentCardConfirm.setTextColor(getResources().getColor(R.color.c_ffffff));
        }
    }

    /**
     * Tag boxes also pass through here, where they only refresh the confirm button.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView != null) {
            if (R.id.cb_attitude_solve == buttonView.getId()) {
                // Unchecking the partner fires this method again for it, and that call unchecks
                // the tapped box, so the next line restores it; setChecked on an unchanged state
                // does not fire the listener, which ends the recursion.
                cbAttitudeSolveNot.setChecked(false);
                cbAttitudeSolve.setChecked(isChecked);
            } else if (R.id.cb_attitude_solve_not == buttonView.getId()) {
                cbAttitudeSolve.setChecked(false);
                cbAttitudeSolveNot.setChecked(isChecked);
            }
            checkConfirmButtonStatus();
        }
    }

    /**
     * Stars are checked cumulatively, so this is enabled exactly when at least the first star is
     * checked; disabled shows at half opacity.
     */
    private void checkConfirmButtonStatus() {
        boolean enable = serviceLevelImgOne.isChecked() || serviceLevelImgTwo.isChecked() || serviceLevelImgThree.isChecked() || serviceLevelImgFour.isChecked() || serviceLevelImgFive.isChecked();
        commentCardConfirm.setClickable(enable);
        commentCardConfirm.setChecked(enable);
        commentCardConfirm.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * Shows or hides the tag panel; hiding also unchecks all tags, so getLabel returns an empty
     * list for ratings three to five.
     */
    private void showSatisfactionView(boolean visable) {
        if (llSatisfacy != null) {
            llSatisfacy.setVisibility(visable ? VISIBLE : GONE);
            if (visable == false) {
                commentReplyService.setChecked(false);
                commentAttitudeService.setChecked(false);
                commentGoodService.setChecked(false);
            }
            // The slide from 20 pixels above into place runs on every call, both when showing and
            // when hiding.
            ObjectAnimator colorAnim = ObjectAnimator.ofFloat(llSatisfacy, "translationY",
                    new float[] {-20f, 0});
            colorAnim.setDuration(500);
            colorAnim.start();
            // Each show posts an invite_evaluate ChattingEvent on the default EventBus, so tapping
            // star one or two again posts it again.
            if (visable) {
                ChattingEvent inviteRobotEvent = new ChattingEvent.Builder().type("invite_evaluate").build();
                EventBus.getDefault().post(inviteRobotEvent);
            }
        }
    }

    /**
     * Tapping star n checks stars one to n, unchecks the rest and sets levelNumber to n; for
     * example star three checks one to three and hides the tags.
     */
    @Override
    public void onClick(View v) {
        if (!hasEvaluate) {
            if (v.getId() == R.id.service_level_img_one) {
                serviceLevelImgOne.setChecked(true);
                serviceLevelImgTwo.setChecked(false);
                serviceLevelImgThree.setChecked(false);
                serviceLevelImgFour.setChecked(false);
                serviceLevelImgFive.setChecked(false);
                levelNumber = 1;
                changeConfirmButton();
                // Low ratings of one or two stars open the tag panel so the user can pick what
                // went wrong.
                showSatisfactionView(true);
            } else if (v.getId() == R.id.service_level_img_two) {
                serviceLevelImgOne.setChecked(true);
                serviceLevelImgTwo.setChecked(true);
                serviceLevelImgThree.setChecked(false);
                serviceLevelImgFour.setChecked(false);
                serviceLevelImgFive.setChecked(false);
                levelNumber = 2;
                changeConfirmButton();
                showSatisfactionView(true);
            } else if (v.getId() == R.id.service_level_img_three) {
                serviceLevelImgOne.setChecked(true);
                serviceLevelImgTwo.setChecked(true);
                serviceLevelImgThree.setChecked(true);
                serviceLevelImgFour.setChecked(false);
                serviceLevelImgFive.setChecked(false);
                levelNumber = 3;
                changeConfirmButton();
                showSatisfactionView(false);
            } else if (v.getId() == R.id.service_level_img_four) {
                serviceLevelImgOne.setChecked(true);
                serviceLevelImgTwo.setChecked(true);
                serviceLevelImgThree.setChecked(true);
                serviceLevelImgFour.setChecked(true);
                serviceLevelImgFive.setChecked(false);
                levelNumber = 4;
                changeConfirmButton();
                showSatisfactionView(false);
            } else if (v.getId() == R.id.service_level_img_five) {
                serviceLevelImgOne.setChecked(true);
                serviceLevelImgTwo.setChecked(true);
                serviceLevelImgThree.setChecked(true);
                serviceLevelImgFour.setChecked(true);
                serviceLevelImgFive.setChecked(true);
                levelNumber = 5;
                changeConfirmButton();
                showSatisfactionView(false);
            }
            // Runs after any star branch, so the confirm button becomes enabled as soon as a star
            // is tapped.
            checkConfirmButtonStatus();
        }
    }

}
