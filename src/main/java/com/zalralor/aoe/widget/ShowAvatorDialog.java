/*
 * Shows a user's avatar full screen, loaded with Glide from a server path built from the user id
 * and image name. A random default colour is used while loading or on error. Any touch fades the
 * image and closes the dialog when the fade ends.
 */
package com.zalralor.aoe.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.aoe.AoEApplication;
import com.zalralor.aoe.R;
import com.zalralor.aoe.http.HttpContants;

import java.util.Random;

public class ShowAvatorDialog extends Dialog {

    private ImageView avatorIV;

    public ShowAvatorDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_showavator);

        avatorIV = (ImageView) findViewById(R.id.show_avator);

    }

    public void showAvator(String uri,Context context,String userId){
        // Example: userId "7" and uri "a.png" append "artist/7/avatar/a.png" to the server URL.
        String avatarUrl = HttpContants.SERVER_URL
                + String.format("artist/%s/avatar/%s", userId, uri);
        // Placeholder and error each draw their own random index from 0 to 2, so the two colours
        // can differ.
        Glide.with(context).load(avatarUrl)
                .placeholder(AoEApplication.defautColors[new Random().nextInt(3)])
                .error(AoEApplication.defautColors[new Random().nextInt(3)])
                .skipMemoryCache(false).into(avatorIV);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, whether down, move or up, restarts a 500 ms fade from full to 20%
        // opacity. The dialog dismisses only when the fade finishes.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.2f);
        alphaAnimation.setDuration(500);
        avatorIV.setAnimation(alphaAnimation);
        avatorIV.startAnimation(alphaAnimation);
        // Attaching the listener after startAnimation is still in time, because the animation only
        // begins on a later drawn frame.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return super.onTouchEvent(event);
    }
}
