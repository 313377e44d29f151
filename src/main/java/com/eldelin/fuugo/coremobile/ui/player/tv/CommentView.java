/*
 * Shows a rotating comment card with a title, an image and body text, fading the card between
 * comments. start5 turns it on only when the given ModuleController is enabled, and scheduleNext
 * starts a self-reposting NextCommentTask that advances through the comments every 20 seconds.
 * running gates all fading and scheduling; stop clears it, while hide only cancels pending tasks
 * and fades out.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.module.ModuleFlag;
import com.eldelin.fuugo.module.ModuleInfo;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Vector;

@Deprecated
@SuppressWarnings(value={"deprecation"})
public class CommentView extends LinearLayout {
    private ModuleController commentManager;
    private TextView titleView, bodyView;
    private ImageView imageView;
    private View animatorLayer;
    private String currentKey = "";
    private Handler handler;
    // Rotation list read by showNext2; scheduleNext schedules nothing while it is empty.
    private Vector<ModuleInfo> comments = new Vector<ModuleInfo>();
    // Null until the first comment is shown, which makes showNext2 begin at index 0.
    private ModuleInfo currentComment = null;
    private boolean running = false;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bound to the constructing thread's looper; every delayed task goes through it so stop
        // and hide can cancel them together.
        handler = new Handler();
    }
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(AppResources.AppIdRes.comment_title);
        imageView = (ImageView) findViewById(AppResources.AppIdRes.comment_image);
        bodyView = (TextView) findViewById(AppResources.AppIdRes.comment_body);
        animatorLayer = findViewById(AppResources.AppIdRes.comment_animator_layer);
    }

    public boolean isRunning() {
        return running;
    }
    // The comment manager is the module that the host hands in. When the manager is disabled
    // nothing happens and running stays false.
    public void start5(ModuleController commentManager, String key) {
        Log.i("CommentView", "start() - " + key);
        this.commentManager = commentManager;
        if(commentManager.isEnabled()) {
            // running is set before fadeIn because fadeIn does nothing while running is false.
            this.running = true;
            fadeIn();
            this.currentKey = key;
            commentManager.setStatus(new ModuleFlag() {}, key);
        }
    }
    public void stop() {
        clearAnimation();
        // A null token removes every pending callback, which ends the rotation loop.
        handler.removeCallbacksAndMessages(null);
        setVisibility(INVISIBLE);
        running = false;
    }

    // New content is applied only in the fade-out's onAnimationEnd, so the old comment stays until
    // it has faded; the image is loaded from the comment's id via Picasso, skipping the memory
    // cache and falling back to the default background on error.
    private void showComment2(final ModuleInfo comment) {
        Log.i("CommentView", "showComment() - " + comment);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                currentComment = comment;
                titleView.setText(comment.getName());
                Picasso.with(getContext()).load(comment.getId()).skipMemoryCache()
                    .error(AppResources.AppDrawableRes.default_background).into(imageView);
                bodyView.setText(comment.getVersion());
                Animation animIn = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_in);
                animatorLayer.startAnimation(animIn);
                animatorLayer.setVisibility(VISIBLE);
            }
        });
        animatorLayer.startAnimation(animOut);
        animatorLayer.setVisibility(INVISIBLE);
    }
    private void fadeIn() {
        if(running) {
            animatorLayer.clearAnimation();
            clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_in);
            startAnimation(anim);
            animatorLayer.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }
    private void fadeOut() {
        if(running) {
            animatorLayer.clearAnimation();
            clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_out);
            startAnimation(anim);
            setVisibility(INVISIBLE);
        }
    }
    public void scheduleNext() {
        if(running) {
            fadeIn();
            if(comments.size() > 0) {
                Runnable runnable = new NextCommentTask(this);
                // The first change comes 20000 ms later; after that showNext2 reposts the same
                // task.
                handler.postDelayed(runnable, 20000);
            }
        }
    }
    private void showNext2(NextCommentTask runnable) {
        // indexOf gives -1 for a null or absent current comment, so the index becomes 0; with 3
        // comments and the third shown, index 3 wraps to the first.
        int index = comments.indexOf(currentComment) + 1;
        if(index < comments.size()) {
            ModuleInfo next = comments.get(index);
            showComment2(next);
        } else {
            Log.i("CommentView", "showNext() - last item shown, start over");
            ModuleInfo first = comments.firstElement();
            showComment2(first);
        }
        // Reposting keeps the cycle going until stop or hide removes the callbacks.
        handler.postDelayed(runnable, 20000);
    }
    private static class NextCommentTask implements Runnable {
        /**
         * Weak so a pending task does not keep the view reachable; run does nothing once the view
         * is collected.
         */
        private final WeakReference<CommentView> viewRef;

        public NextCommentTask(CommentView view) {
            this.viewRef = new WeakReference<CommentView>(view);
        }
        @Override public void run() {
            if(viewRef.get() == null) return;
            viewRef.get().showNext2(this);
        }
    }
    // Unlike stop, running stays true, so fadeOut still takes effect and scheduleNext can resume
    // the rotation later.
    public void hide() {
        handler.removeCallbacksAndMessages(null);
        fadeOut();
    }
}
