/*
 * Shows a bottom-sheet dialog where the user rates a chat service from one to five stars, can tick
 * service tags and can mark whether the issue was solved. The caller passes a `ChattingState`
 * through `showBottomWindow` before the dialog is shown. `initView` wires the views and sets
 * `this` as the listener for the stars and the solved/unsolved boxes. Star clicks in `onClick` set
 * `levelNumber`, show or hide the tag area and brighten the submit text. The submit listener turns
 * the choices into a score, a tag code and a solve flag, sends them with
 * `MessageSendUtil.sendEvaluate`, dismisses the dialog and reports an analytics event to the host
 * `ActivityChattingNew`.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.common.MessageSendUtil;
import com.jd.lib.icssdk.v2.model.state.ChattingState;
import com.jd.lib.icssdk.v2.ui.activity.ActivityChattingNew;

public class FragmentEvaluateBottomWindow extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView closeCommentDialogIcon;
    private TextView commentTitle;
    private LinearLayout serviceLevelImgContainer;
    private CheckBox serviceLevelImgOne, serviceLevelImgTwo, serviceLevelImgThree, serviceLevelImgFour, serviceLevelImgFive;
    private LinearLayout serviceContainer;
    CheckBox commentReplyService, commentAttitudeService, commentGoodService;
    private TextView serviceLevelText;
    private TextView commentSubmit;
    ChattingState chattingState;
    private View lineOne;
    private boolean[] itemArray = new boolean[]{false, false, false};
    // -1 until a service level has been chosen
    int levelNumber = -1;
    CheckBox rbSolve, rbSolveNot;

    public static FragmentEvaluateBottomWindow getInstance() {
        FragmentEvaluateBottomWindow fragment = new FragmentEvaluateBottomWindow();
        return fragment;
    }

    /**
     * Only stores the state. `type` stays 0 and `context` stays unset, so every analytics call
     * below takes its non-20 branch, for example "2" for the exposure event.
     */
    public void showBottomWindow(ChattingState chattingState) {
        this.chattingState = chattingState;
    }

    /**
     * Must run before the dialog is shown. `chattingState` is dereferenced on submit and `type` is
     * read in `initView`, so calling this later leaves them null or 0 at the point of use.
     */
    public void showBottomWindow(Context context,ChattingState chattingState,int type) {
        this.chattingState = chattingState;
        this.context = context;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `setStyle` has to be called here, before `onCreateDialog` builds the dialog, or the
        // no-title style and the `BottomWindow` theme would not apply.
        setStyle(STYLE_NO_TITLE, R.style.BottomWindow);
    }

    int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jd_ics_sdk_chat_layout_mode_dialog_comment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        closeCommentDialogIcon = view.findViewById(R.id.close_comment_dialog_icon);
        commentTitle = view.findViewById(R.id.comment_title);
        serviceLevelImgContainer = view.findViewById(R.id.service_level_img_container);
        serviceLevelImgOne = view.findViewById(R.id.service_level_img_one);
        serviceLevelImgTwo = view.findViewById(R.id.service_level_img_two);
        serviceLevelImgThree = view.findViewById(R.id.service_level_img_three);
        serviceLevelImgFour = view.findViewById(R.id.service_level_img_four);
        serviceLevelImgFive = view.findViewById(R.id.service_level_img_five);
        serviceLevelText = view.findViewById(R.id.service_level_text);
        serviceContainer = view.findViewById(R.id.service_container);
        commentReplyService = view.findViewById(R.id.comment_reply_service);
        commentAttitudeService = view.findViewById(R.id.comment_attitude_service);
        commentGoodService = view.findViewById(R.id.comment_good_service);
        commentSubmit = view.findViewById(R.id.comment_submit);
        // The submit label starts in the dimmed colour and `setSubmitValidButton` switches it to
        // white. The click handler below ignores taps until a star is chosen, so the colour is the
        // only visible sign of that state.
        commentSubmit.setTextColor(getResources().getColor(R.color.jd_ics_sdk_7fffffff));
        lineOne = view.findViewById(R.id.service_line_one);
        rbSolve = view.findViewById(R.id.comment_attitude_solve);
        rbSolveNot = view.findViewById(R.id.comment_attitude_solve_not);
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no star chosen `levelNumber` is still -1, so a tap sends nothing and leaves
                // the dialog open.
                if (levelNumber != -1) {
                    // code for the combination of checked service tags
                    String feedbackType = "";
                    // Each of the eight checked/unchecked combinations of the three tags maps to
                    // one fixed code string, so `feedbackType` never stays empty here. Levels 4
                    // and 5 clear all three tags, which gives "0".
                    if (commentReplyService.isChecked() && !commentAttitudeService.isChecked() && !commentGoodService.isChecked()) {
                        feedbackType = "7";
                    } else if (!commentReplyService.isChecked() && commentAttitudeService.isChecked() && !commentGoodService.isChecked()) {
                        feedbackType = "11";
                    } else if (!commentReplyService.isChecked() && !commentAttitudeService.isChecked() && commentGoodService.isChecked()) {
                        feedbackType = "13";
                    } else if (commentReplyService.isChecked() && commentAttitudeService.isChecked() && !commentGoodService.isChecked()) {
                        feedbackType = "77";
                    } else if (commentReplyService.isChecked() && !commentAttitudeService.isChecked() && commentGoodService.isChecked()) {
                        feedbackType = "91";
                    } else if (!commentReplyService.isChecked() && commentAttitudeService.isChecked() && commentGoodService.isChecked()) {
                        feedbackType = "143";
                    } else if (commentReplyService.isChecked() && commentAttitudeService.isChecked() && commentGoodService.isChecked()) {
                        feedbackType = "1001";
                    } else if (!commentReplyService.isChecked() && !commentAttitudeService.isChecked() && !commentGoodService.isChecked()) {
                        feedbackType = "0";
                    }

                    // "-1" means neither box is ticked, "1" means solved and "0" means not solved.
                    // `onCheckedChanged` keeps the two boxes from both being ticked, so at most
                    // one branch can match.
                    String solve = "-1";
                    if (rbSolve.isChecked()) {
                        solve = "1";
                    } else if (rbSolveNot.isChecked()) {
                        solve = "0";
                    }

                    // The score is derived from the level as (levelNumber - 1) * 25 and sent as a
                    // string. For example, 1 star gives "0", 3 stars give "50" and 5 stars give
                    // "100". The version argument and the empty argument are fixed.
                    MessageSendUtil.sendEvaluate("chat_evaluate",
                            chattingState.mVenderAppId,
                            chattingState.mGroupId, chattingState.mVenderId, (levelNumber - 1) * 25 + "", feedbackType, "", chattingState.mPid, "4.2", solve, null);
                    // The analytics payload is the vendor app id, the star level and a suffix
                    // chosen by `type`. For example, level 4 with `type` 20 gives "<appId>#4#1",
                    // and any other type gives "<appId>#4#2".
                    dismiss();
                    ((ActivityChattingNew) getActivity()).onClickMta(getActivity(), "DongdongChat_SendSatisfaction",
                            chattingState.mVenderAppId + "#" + levelNumber + (type == 20 ? "#1" : "#2"));
                }
            }
        });
        // A tap on the `click_view` view closes the dialog without sending, the same as the close
        // icon.
        view.findViewById(R.id.click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeCommentDialogIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The five stars share `onClick(View)` in this class, which tells them apart by view id.
        serviceLevelImgOne.setOnClickListener(this);
        serviceLevelImgTwo.setOnClickListener(this);
        serviceLevelImgThree.setOnClickListener(this);
        serviceLevelImgFour.setOnClickListener(this);
        serviceLevelImgFive.setOnClickListener(this);
        // Only the solved/unsolved boxes go through `onCheckedChanged`. The three tag boxes have
        // no listener and are read only on submit.
        rbSolve.setOnCheckedChangeListener(this);
        rbSolveNot.setOnCheckedChangeListener(this);

        ((ActivityChattingNew) getActivity()).onClickMta(getActivity(), "DongdongChat_CommentFloatingExpo", type == 20 ? "1" : "2");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // `getDialog()` is non-null by `onStart`, since the dialog is created earlier in the
        // lifecycle. The window is pinned to the bottom and made full-size with no decor padding,
        // so the layout controls the sheet's look.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
    }

    private void setServiceContainerViewVisiable() {
        serviceContainer.setVisibility(View.VISIBLE);
        lineOne.setVisibility(View.VISIBLE);
    }

    /**
     * Unchecks the tags as well as hiding them, so tags ticked at a low rating are not submitted
     * after the user moves to 4 or 5 stars.
     */
    private void setServiceContainerViewGone() {
        serviceContainer.setVisibility(View.GONE);
        lineOne.setVisibility(View.GONE);
        commentReplyService.setChecked(false);
        itemArray[0] = false;
        commentAttitudeService.setChecked(false);
        itemArray[1] = false;
        commentGoodService.setChecked(false);
        itemArray[2] = false;
    }

    private void setSubmitValidButton() {
        commentSubmit.setTextColor(getResources().getColor(R.color.c_ffffff));
    }

    private Context context;

    @Override
    public void onClick(View view) {
        // Each star ticks itself and every star below it, unticks those above it and sets
        // `levelNumber` to its position. The label is taken from the string array at index
        // `levelNumber` - 1. For example, star three checks stars one to three, sets level 3 and
        // shows entry [2].
        if (view.getId() == R.id.service_level_img_one) {
            serviceLevelImgOne.setChecked(true);
            serviceLevelImgTwo.setChecked(false);
            serviceLevelImgThree.setChecked(false);
            serviceLevelImgFour.setChecked(false);
            serviceLevelImgFive.setChecked(false);
            levelNumber = 1;
            serviceLevelText.setText(getResources().getStringArray(R.array.comment_level_text_array)[0]);
            setServiceContainerViewVisiable();
            setSubmitValidButton();
        } else if (view.getId() == R.id.service_level_img_two) {
            serviceLevelImgOne.setChecked(true);
            serviceLevelImgTwo.setChecked(true);
            serviceLevelImgThree.setChecked(false);
            serviceLevelImgFour.setChecked(false);
            serviceLevelImgFive.setChecked(false);
            levelNumber = 2;
            serviceLevelText.setText(getResources().getStringArray(R.array.comment_level_text_array)[1]);
            setServiceContainerViewVisiable();
            setSubmitValidButton();
        } else if (view.getId() == R.id.service_level_img_three) {
            serviceLevelImgOne.setChecked(true);
            serviceLevelImgTwo.setChecked(true);
            serviceLevelImgThree.setChecked(true);
            serviceLevelImgFour.setChecked(false);
            serviceLevelImgFive.setChecked(false);
            levelNumber = 3;
            serviceLevelText.setText(getResources().getStringArray(R.array.comment_level_text_array)[2]);
            setServiceContainerViewVisiable();
            setSubmitValidButton();
        } else if (view.getId() == R.id.service_level_img_four) {
            serviceLevelImgOne.setChecked(true);
            serviceLevelImgTwo.setChecked(true);
            serviceLevelImgThree.setChecked(true);
            serviceLevelImgFour.setChecked(true);
            serviceLevelImgFive.setChecked(false);
            levelNumber = 4;
            serviceLevelText.setText(getResources().getStringArray(R.array.comment_level_text_array)[3]);
            // At 4 and 5 stars the tag area is hidden and cleared, while levels 1 to 3 show it.
            setServiceContainerViewGone();
            setSubmitValidButton();
        } else if (view.getId() == R.id.service_level_img_five) {
            serviceLevelImgOne.setChecked(true);
            serviceLevelImgTwo.setChecked(true);
            serviceLevelImgThree.setChecked(true);
            serviceLevelImgFour.setChecked(true);
            serviceLevelImgFive.setChecked(true);
            levelNumber = 5;
            serviceLevelText.setText(getResources().getStringArray(R.array.comment_level_text_array)[4]);
            setServiceContainerViewGone();
            setSubmitValidButton();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // `isPressed()` limits handling to user touches. The `setChecked(false)` on the opposite
        // box below also fires this listener, but that box is not pressed, so it does not re-run
        // this logic or log a second event.
        if (buttonView.isPressed()) {
            int id = buttonView.getId();
            if (id == R.id.comment_attitude_solve) {
                if (isChecked) {
                    // Makes the two boxes mutually exclusive. Tapping an already ticked box
                    // unticks it and leaves neither ticked, which submits as "-1".
                    rbSolveNot.setChecked(false);
                    ((ActivityChattingNew) getActivity()).onClickMta(getActivity(), "DongdongChat_SatisfactionSolveTab", type == 20 ? "1_1" : "2_1");
                }
            } else if (id == R.id.comment_attitude_solve_not) {
                if (isChecked) {
                    rbSolve.setChecked(false);
                    ((ActivityChattingNew) getActivity()).onClickMta(getActivity(), "DongdongChat_SatisfactionSolveTab", type == 20 ? "1_2" : "2_2");
                }
            }
        }


    }
}
