/*
 * Listener for the image preview's enter or exit animation. It only acts when the animation ends:
 * after an exit it finishes the activity, and after an entry it clears the activity's isEntrying
 * flag.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.animation.Animator;

class ChatImagePreviewActivity$9 implements Animator.AnimatorListener {
    final ChatImagePreviewActivity activity;
    final Boolean isIn;

    ChatImagePreviewActivity$9(ChatImagePreviewActivity activity, Boolean isIn) {
        this.activity = activity;
        this.isIn = isIn;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if(!this.isIn.booleanValue()) {
            this.activity.finish();
        }
        else {
            // Cleared only at the end of the entry animation, so isEntrying stays true for the
            // whole time the entry runs.
            this.activity.isEntrying = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
