/*
 * Shows the account and password of a newly created account with a five-second countdown on the
 * enter-game button, saves an image of them, and holds back queued work until the countdown ends
 * or the button is clicked. start() resets the countdown and parks a task on a private background
 * handler that blocks on a semaphore. run() queues runnables behind that task, so they reach the
 * main thread only after update() or onClick() releases the semaphore. Once finished, run() posts
 * straight to the main thread.
 */
package com.torritor.sy.sdk.core.web.login;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.wx.fx.sdk.R;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Semaphore;

public class SignUpPromptFragment extends BaseFragment implements View.OnClickListener {
    // 自定义账号 --- key
    public static final String ARGUMENT_ACCOUNT = "account";
    // 自定义密码 --- key
    public static final String ARGUMENT_PASSWORD = "password";

    public static final String TAG = "sy-sign-up";
    /**
     * Main-thread handler used for countdown ticks and for delivering runnables.
     */
    private final SyHandler MAIN_HANDLER;
    /**
     * Per-fragment background handler; its queue is what delays run() callers, and it is quit in
     * onDestroy().
     */
    private final SyHandler HANDLER;
    /**
     * True once the countdown reached zero or the button was clicked; it also makes run() skip the
     * background queue.
     */
    private boolean isFinish;
    /**
     * Seconds shown on the button, starting at 5.
     */
    private int number;
    private Button btn_ok;
    /**
     * Zero-permit semaphore that the parked background task waits on; set to null once released.
     */
    private Semaphore semaphore;

    public static SignUpPromptFragment create(String account, String password) {
        SignUpPromptFragment fragment = new SignUpPromptFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_ACCOUNT, account);
        bundle.putString(ARGUMENT_PASSWORD, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SignUpPromptFragment() {
        this.MAIN_HANDLER = SyHandler.getUi();
        this.isFinish = false;
        this.number = 5;
        this.HANDLER = SyGlobalUtils.syUtil().newAsyncHandler("sign-up-prompt");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HANDLER.quitSafely();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflaterFromResource = LayoutInflater.from(inflater.getContext());
        View view = inflaterFromResource.inflate(R.layout.sy_fragment_sign_up_prompt, container, false);
        Bundle arguments = getArguments();
        String account = null;
        String password = null;
        if (arguments != null) {
            account = arguments.getString(ARGUMENT_ACCOUNT);
            password = arguments.getString(ARGUMENT_PASSWORD);
        }
        btn_ok = view.findViewById(R.id.sy_btn_ok);
        btn_ok.setOnClickListener(this);
        TextView tvName=view.findViewById(R.id.sy_register_account);
        TextView tvPass=view.findViewById(R.id.sy_register_pass);
        // With arguments, the credentials are written into the layout, and the layout_cut group is
        // rendered to a bitmap saved as "<account>.png".
        if(arguments!=null){
            tvName.setText(String.format("账号：%s",account));
            tvPass.setText(String.format("密码：%s",password));
            ConstraintLayout screenshotView = view.findViewById(R.id.layout_cut);
            Bitmap screenshotBitMap = createBitmapByView(screenshotView);
            SyGlobalUtils.syUtil().downloadForPhoto(screenshotBitMap, account + ".png");
        }
        btn_ok.setText(String.format(Locale.CHINA, "进入游戏 (%d)", number));
        return view;
    }

    /**
     * Renders a view that is not laid out yet: it is measured at exactly screen width and at most
     * screen height, laid out at the origin and drawn over white. On a 1080-pixel-wide screen this
     * gives a 1080-pixel-wide image as tall as the content. A null view gives a blank white bitmap
     * the size of the screen.
     */
    private Bitmap createBitmapByView(View view) {
        WindowManager mWindowManager = Objects.requireNonNull(getActivity()).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        if (view == null) {
            Bitmap bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            return bitmap;
        }
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mScreenHeight, View.MeasureSpec.AT_MOST);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public void start() {
        this.isFinish = false;
        this.number = 5;
        // Releasing an older semaphore frees the task parked by an earlier start(), so a second
        // start() does not leave that task blocking the background queue.
        if (this.semaphore != null) this.semaphore.release();
        this.semaphore = new Semaphore(0);
        // This task holds the background thread until release, which keeps back everything run()
        // queues after it.
        HANDLER.post(() -> {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        this.update();
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * Runnables always end up on the main thread; they are delayed only while the countdown is
     * active and the background handler reports it is alive and not interrupted.
     */
    public void run(Runnable runnable) {
        if (isFinish || !HANDLER.isAlive() || HANDLER.isInterrupted()) {
            MAIN_HANDLER.post(runnable);
            return;
        }
        HANDLER.post(() -> {
            MAIN_HANDLER.post(runnable);
        });
    }

    private void update() {
        // Ticks once a second: from 5 the label reads 4, 3, 2, 1, 0, and at the fifth tick the
        // fragment finishes and frees the queued runnables. A click sets isFinish first, so later
        // ticks stop rescheduling.
        MAIN_HANDLER.postDelayed(() -> {
            this.number--;
            this.btn_ok.setText(String.format(Locale.CHINA, "进入游戏 (%d)", number));
            if (this.number <= 0 && !this.isFinish) {
                this.isFinish = true;
                this.activityEvent.remove(this);
                this.semaphore.release();
                this.semaphore = null;
            } else if (!this.isFinish) {
                update();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // A click ends the countdown early in the same way as reaching zero, and clicks after that
        // are ignored. It relies on start() having created the semaphore.
        if (!this.isFinish) {
            this.isFinish = true;
            this.activityEvent.remove(this);
            this.semaphore.release();
            this.semaphore = null;
        }
    }
}
