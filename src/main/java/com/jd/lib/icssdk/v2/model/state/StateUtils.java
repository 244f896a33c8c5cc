/*
 * Static helpers for chat message views: they start or stop a looping rotation on a progress image
 * and show a read or unread label under a sent message. They keep no state, so callers pair
 * rorateImageStart with rorateImageCancel themselves.
 */
package com.jd.lib.icssdk.v2.model.state;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.lib.icssdk.R;

import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import jd.cdyjy.jimcore.tcp.protocol.EnumReadAck;

public class StateUtils {

    /**
     * ivCircle must be non-null because its context loads the animation. Clearing first makes a
     * repeated call restart the rotation rather than leave the old one running.
     */
    public static void rorateImageStart(ImageView ivCircle){
        Animation animation = AnimationUtils.loadAnimation(ivCircle.getContext(), R.anim.anim_round_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();//constant rotation speed
        animation.setInterpolator(interpolator);
        ivCircle.clearAnimation();
        ivCircle.startAnimation(animation);
    }

    public static void rorateImageCancel(ImageView ivCircle) {
        if(ivCircle!=null&&ivCircle.getAnimation()!=null){
            ivCircle.clearAnimation();
        }
    }



    /**
     * The label shows only when showSatus is true and curStatus equals the success value. Any
     * other status hides it with GONE, so it takes no space.
     */
    public static void updateUnreadState(@NonNull TextView textView, boolean showSatus, int curStatus,
            String readAck){
        if(showSatus){
            if(curStatus==EnumMessageSendStatus.MSG_SUCCESS.value()){
                textView.setVisibility(View.VISIBLE);
                // unreaded is true only when readAck equals the read value; a null or other
                // readAck gives the unread text and color.
                boolean unreaded=TextUtils.equals(EnumReadAck.READ.value(),readAck);
                textView.setText(unreaded?R.string.status_read:R.string.status_unread);
                textView.setTextColor((unreaded)?textView.getResources().getColor(R.color.text_color_read):textView.getResources().getColor(R.color.text_color_unread));
            }else {
                textView.setVisibility(View.GONE);
            }
        }else {
            textView.setVisibility(View.GONE);
        }
    }
}
