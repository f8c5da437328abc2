/*
 * Turns touches into the ball's offset from the screen centre and passes each new offset through
 * updateParams to the MoveListener, which the host uses to place the window. Taps are told apart
 * from drags by time and distance. When a finger lifts, a delayed task snaps the ball to the
 * nearest allowed screen edge and then slides sideView half past that edge. Subclasses supply
 * floatSize, sideView and screenRect, and may hook onMoveListener and onAdsorbFinish. setSideType
 * limits which edges a snap may use.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import static com.torritor.sy.sdk.core.fun.floatball.view.SideType.BOTTOM;
import static com.torritor.sy.sdk.core.fun.floatball.view.SideType.LEFT;
import static com.torritor.sy.sdk.core.fun.floatball.view.SideType.RIGHT;
import static com.torritor.sy.sdk.core.fun.floatball.view.SideType.TOP;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.util.Arrays;
import java.util.List;

public abstract class FloatFrameLayoutView extends FrameLayout {

    private static final String TAG = "sy-float-base";
    /**
     * UI handler the snap task is posted to and removed from; both calls must pass the same
     * autoMoveToSide reference.
     */
    private final SyHandler handler = SyHandler.getUi();
    /**
     * Edge chosen by the last snap run, set before its animation starts.
     */
    protected SideType adsorbSideType = SideType.LEFT;
    //是否吸附
    public volatile boolean isSide = false;
    /**
     * Wall-clock time of the last down, or zero once the gesture has moved too far or ended; read
     * on up to detect a click.
     */
    private long downTime;
    private View.OnClickListener clickListener = v -> {
    };
    //自动吸附任务
    private Runnable autoMoveToSide = null;
    /**
     * Animation of the last snap, kept so a new touch or stopActionAndDismissBefore can cancel it.
     */
    private AnimatorSet animatorSet;
    //当前位置x
    private volatile float moveX = 0;
    //当前位置y
    private volatile float moveY = 0;
    /**
     * Centre-relative position of the current gesture's down; both zero is read by moveListener as
     * no down recorded, so every event then counts as a move.
     */
    private float downY = 0;
    private float downX = 0;
    //是否吸附悬浮横向
    private boolean isLandscapeOrientation = true;
    /**
     * Edges a snap may use; setSideType replaces it, and the snap task falls back to LEFT and
     * RIGHT if it is null or empty.
     */
    private SideType[] sideTypeSet = new SideType[]{SideType.LEFT, SideType.RIGHT};
    private MoveListener moveListener = (floatSize, event, transitionX, transitionY) -> {
    };
    /**
     * Becomes true on the first non-up event and stays true until stopActionAndDismissBefore, so
     * after that every single-pointer up, taps included, schedules a snap.
     */
    private boolean isMovedFloat = false;

    public FloatFrameLayoutView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FloatFrameLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatFrameLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FloatFrameLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called from every constructor once the superclass is built; subclass field initialisers have
     * not run yet at that point.
     */
    protected void initView(Context context) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //首次触摸时初始化位置
        if (0 == moveX && 0 == moveY) {
            updateParams(event, getX(event), getY(event));
        }

        // Records the gesture start in the same centre-relative units as moveX, for the drag and
        // click thresholds.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            downX = getX(event);
            downY = getY(event);
        }

        // Snap handling runs last, so a gesture's final position is reported before any snap is
        // scheduled from it.
        moveListener(event);
        clickListener(event);

        autoToSide(event);

        return super.onTouchEvent(event);
    }

    /**
     * Subtracts half the screen width and half floatSize, so a finger at the screen centre gives
     * minus half floatSize. Example: width 1080, floatSize 100, rawX 300 gives 300 - 540 - 50 =
     * -290.
     */
    private float getX(MotionEvent event) {
        Rect rect = screenRect();
        return event.getRawX() - rect.width() / 2f - floatSize() / 2f;
    }

    /**
     * Same centre-relative mapping for y, with no floatSize shift, but clamped so it never goes
     * below floatSize minus half the height. Example: height 1920, floatSize 100, rawY 50 gives
     * -910, raised to -860.
     */
    private float getY(MotionEvent event) {
        Rect rect = screenRect();
        float offsetY = rect.height() / 2f;
        float fingerY = event.getRawY() - offsetY;
        float statusHeight = floatSize() - offsetY;
        if (fingerY < statusHeight) {
            fingerY = statusHeight;
        }
        return fingerY;
    }

    /**
     * Reports a new position only once the finger leaves a box of half floatSize around the down
     * point on either axis, or when no down is recorded, so small jitter during a tap does not
     * move the ball.
     */
    private void moveListener(MotionEvent event) {
        float mx = getX(event);
        float my = getY(event);
        if ((0 == downX && 0 == downY)
                //按下移动距离大于悬浮大小一半才认为移动
                || Math.abs(mx - downX) > floatSize() / 2 || Math.abs(my - downY) > floatSize() / 2
        ) {
            updateParams(event, getX(event), getY(event));
            onMoveListener();
        }

    }

    /**
     * Hook run after each reported drag position; empty by default.
     */
    protected void onMoveListener() {

    }


    /**
     * Tracks a tap across down, move and up events and fires the listener for a quick release
     * without a long move.
     */
    private void clickListener(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                long upTime = System.currentTimeMillis();
                // A click needs an up within 600 ms of a down whose downTime was not cleared, and a
                // listener. Clearing downTime to zero makes the difference huge, so no click fires.
                if ((upTime - downTime) < 600d && clickListener != null) {
                    clickListener.onClick(FloatFrameLayoutView.this);
                }
                downTime = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = getX(event);
                float my = getY(event);
                if (
                        //移动距离大于悬浮大小一半时不再视为点击
                        Math.abs(mx - downX) > floatSize() / 2 || Math.abs(my - downY) > floatSize() / 2
                ) {
                    // Once cleared, the up of this gesture cannot count as a click.
                    downTime = 0;
                }
                break;
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    /**
     * Stores the position as current and forwards it with floatSize to the MoveListener; snap
     * animations call this on every frame too.
     */
    public void updateParams(MotionEvent event, float x, float y) {
        moveX = x;
        moveY = y;
        moveListener.move(floatSize(), event, x, y);
    }

    public FloatFrameLayoutView setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
        return this;
    }

    /**
     * Only a starting value: each snap run recomputes it from the ball's position.
     */
    public void setLandscapeOrientation(boolean landscapeOrientation) {
        isLandscapeOrientation = landscapeOrientation;
    }

    /**
     * On each event: clears isSide, builds the snap task if absent, cancels and resets on down or
     * move, schedules the snap after a single-pointer up, and marks non-up events as moves.
     */
    private void autoToSide(MotionEvent event) {
        isSide = false;
        if (autoMoveToSide == null) {
            // Built lazily and dropped in the finally block after each run. The next event
            // therefore builds a fresh runnable capturing that event. It runs on the UI thread, as
            // the animators it starts and the window updates they make must.
            autoMoveToSide = () -> {
                final float x = moveX;
                final float y = moveY;

                animatorSet = new AnimatorSet();
                // Distances from the ball to the nearest vertical and horizontal screen edge; the
                // smaller wins. Example: 1080x1920 screen, x -290, y -200 gives toSide 250 and
                // toBottom 760, so the ball snaps sideways.
                float toBottom = Math.abs(screenRect().height() / 2f - Math.abs(y));
                float toSide = Math.abs(screenRect().width() / 2f - Math.abs(x));
                isLandscapeOrientation = toSide < toBottom;

                SideType[] sideTypeSet = this.sideTypeSet;
                List<SideType> sideTypes;
                // A null or empty set falls back to LEFT and RIGHT.
                if (null == sideTypeSet || sideTypeSet.length == 0) {
                    sideTypes = Arrays.asList(new SideType[]{LEFT, RIGHT});
                } else {
                    sideTypes = Arrays.asList(sideTypeSet);
                }
                //纠正方向（横向还是竖向）
                if (isLandscapeOrientation) {
                    // If no edge on the chosen axis is allowed, the other axis is used instead.
                    if (!(sideTypes.contains(LEFT) || sideTypes.contains(RIGHT))) {
                        isLandscapeOrientation = false;
                    }
                } else {
                    if (!(sideTypes.contains(TOP) || sideTypes.contains(BOTTOM))) {
                        isLandscapeOrientation = true;
                    }
                }

                if (isLandscapeOrientation) {
                    int direction = 1;
                    int centerX = screenRect().width() / 2;
                    // Without RIGHT it goes left; with RIGHT it goes right when the ball is right
                    // of centre or LEFT is not allowed. With x -290 and both sides allowed this
                    // picks LEFT.
                    if (!sideTypes.contains(RIGHT)) {
                        direction = -1;
                    } else {
                        if (x > 0 || !sideTypes.contains(LEFT)) {
                            direction = 1;
                        } else {
                            direction = -1;
                        }
                    }
                    adsorbSideType = direction == -1 ? LEFT : RIGHT;
                    // Target is the screen edge in centre-relative units, e.g. -540 on a 1080-wide
                    // screen.
                    float left = direction * (float) centerX;
                    ValueAnimator animator = ValueAnimator.ofFloat(x, left);
                    animator.setDuration(800);
                    animator.addUpdateListener(animation -> {
                        if (getParent() == null) {
                            return;
                        }
                        float f = (float) animation.getAnimatedValue();
                        // Position updates are posted to the UI thread.
                        SyHandler.getUi().post(() -> updateParams(event, f, y));
                    });

                    // After the slide, sideView shifts a further half floatSize outward (-50 for
                    // floatSize 100), tucking half the ball past the edge; this animator keeps the
                    // default duration.
                    ValueAnimator side = ValueAnimator.ofFloat(0, direction * (floatSize() / 2));
                    side.addUpdateListener(animation -> {
                        if (getParent() == null) {
                            return;
                        }
                        //当前动画值
                        float f = (float) animation.getAnimatedValue();
                        SyHandler.getUi().post(() -> sideView().setTranslationX(f));
                    });
                    // Slide first, then the tuck.
                    animatorSet.play(animator).before(side);
                } else {
                    int direction = -1;
                    // Mirrors the horizontal choice: TOP when the ball is at or above centre or
                    // BOTTOM is not allowed, BOTTOM otherwise.
                    if (!sideTypes.contains(TOP)) {
                        direction = 1;
                    } else {
                        if (y <= 0 || !sideTypes.contains(BOTTOM)) {
                            direction = -1;
                        } else {
                            direction = 1;
                        }
                    }

                    adsorbSideType = direction == -1 ? TOP : BOTTOM;
                    // Target y is half the screen height toward the chosen edge.
                    float left = (screenRect().height() / 2f) * direction;
                    ValueAnimator animator = ValueAnimator.ofFloat(y, left);
                    animator.setDuration(800);
                    animator.addUpdateListener(animation -> {
                        if (getParent() == null) {
                            return;
                        }
                        //当前动画值
                        float f = (float) animation.getAnimatedValue();
                        updateParams(event, x, f);
                    });
                    ValueAnimator side = ValueAnimator.ofFloat(0, direction * (floatSize() / 2));
                    side.addUpdateListener(animation -> {
                        if (getParent() == null) {
                            return;
                        }
                        //当前动画值
                        float f = (float) animation.getAnimatedValue();
                        sideView().setTranslationY(f);
                    });
                    animatorSet.play(animator).before(side);
                }
                // Completion is posted so onAdsorbFinish runs as a separate UI message after the
                // animator callback returns.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        SyHandler.getUi().post(() -> onAdsorbFinish());
                    }
                });
                try {
                    if (getParent() == null) {
                        Log.d(TAG, "未显示，不启动动画");
                    } else {
                        animatorSet.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    autoMoveToSide = null;
                }
            };
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new touch cancels any pending or running snap and undoes the tuck-away shift
                // before the ball moves again.
                handler.removeCallbacks(autoMoveToSide);
                if (null != animatorSet && animatorSet.isRunning()) {
                    animatorSet.cancel();
                }
                //状态恢复
                if (0 != sideView().getTranslationX()) {
                    sideView().setTranslationX(0);
                }
                if (0 != sideView().getTranslationY()) {
                    sideView().setTranslationY(0);
                }
                if (0 != getTranslationX()) {
                    setTranslationX(0);
                }
                if (0 != getTranslationY()) {
                    setTranslationY(0);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // The snap waits 1500 ms after the finger lifts, and any touch in that time
                // removes it.
                if (isMovedFloat && event.getPointerCount() == 1) {
                    handler.postDelayed(autoMoveToSide, 1500);
                }
                break;
        }

        // Runs after the scheduling above, so the first down sets the flag before its own up
        // arrives.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                isMovedFloat = true;
        }

    }

    /**
     * 当吸附完成
     */
    protected void onAdsorbFinish() {
        // isSide stays true until the next touch event clears it in autoToSide or setSideStatus
        // changes it.
        isSide = true;
    }

    /**
     * Disarms snapping until the next touch and stops any pending or running snap, leaving the
     * ball where it is.
     */
    public void stopActionAndDismissBefore() {
        isMovedFloat = false;
        handler.removeCallbacks(autoMoveToSide);

        if (null != animatorSet && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * Null or empty input is ignored and the previous set is kept; the array is stored as given.
     */
    public void setSideType(SideType... sideType) {
        if (null == sideType || sideType.length == 0) {
            return;
        }
        this.sideTypeSet = sideType;
    }

    /**
     * Lets the host mark the ball as snapped or not without running an animation.
     */
    public void setSideStatus(boolean sideStatus) {
        this.isSide = sideStatus;
    }

    /**
     * Ball size in pixels, used for the drag threshold, the centre offset, the y clamp and the
     * tuck distance.
     */
    protected abstract float floatSize();

    /**
     * View shifted half past the edge after a snap; its translation is reset on each new touch.
     */
    protected abstract View sideView();

    /**
     * Screen bounds; only width and height are read.
     */
    protected abstract Rect screenRect();

    /**
     * Receives each new centre-relative position, from drags and from snap animation frames alike.
     */
    public interface MoveListener {
        void move(float floatSize, MotionEvent event, float transitionX, float transitionY);
    }

}
