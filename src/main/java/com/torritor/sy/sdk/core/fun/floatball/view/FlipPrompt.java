/*
 * Dialog content that loops a two-frame image animation and offers cancel and dismiss buttons.
 * show builds the view, starts the animation and wraps it in an AlertDialog whose dismissal stops
 * the animation. The dismiss button only closes the dialog, while the cancel button closes it and
 * then calls the caller's OnCancelListener.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.wx.fx.sdk.R;

import org.jetbrains.annotations.NotNull;

public class FlipPrompt extends FrameLayout {
	public static final String TAG = "sy-float-flip";
	/**
	 * Frames for animator values 0 to 3; the entries alternate between two drawables.
	 */
	private static final int[] IV_ANIMATION_LIST = {R.drawable.sy_float_hide_gif_01,R.drawable.sy_float_hide_gif_03,R.drawable.sy_float_hide_gif_01,R.drawable.sy_float_hide_gif_03};
	private ValueAnimator animator;
	/**
	 * Index of the frame on screen. It starts at -1 so the first update always sets an image.
	 */
	private int loadResIndex = -1;

	public FlipPrompt(@NonNull @NotNull Context context) {
		super(context);
		init(context);
	}

	public FlipPrompt(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlipPrompt(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public FlipPrompt(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public static void show(Activity activity , FlipPrompt.OnCancelListener listener) {
		FlipPrompt flipPrompt = new FlipPrompt(activity);
		flipPrompt.start();
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(flipPrompt).create();
		// Taps outside the dialog do not close it, and the dismiss listener stops the animation
		// however the dialog closes.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(dialog1 -> flipPrompt.stop());
		dialog.show();
		// The width is 300 dp and the height is WRAP_CONTENT. It is set after show().
		dialog.getWindow().setLayout((int) SyGlobalUtils.syUtil().dp2px(300),ViewGroup.LayoutParams.WRAP_CONTENT);
		flipPrompt.setDismissClickListener(v -> dialog.dismiss());
		flipPrompt.setCancelClickListener(v -> {
			dialog.dismiss();
			// The dialog is dismissed before the listener runs.
			listener.cancel();
		});
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.sy_float_hide_flip_prompt,this,true);
		ImageView iv = findViewById(R.id.sy_iv_float_flip_prompt_icon);
		findViewById(R.id.sy_btn_cancel);
		findViewById(R.id.sy_btn_dismiss);
		animator = ValueAnimator.ofInt(0,1,2,3);
		animator.addUpdateListener(animation -> {
			int value = (int) animation.getAnimatedValue();
			// The listener fires on every frame, but the value changes only a few times per pass,
			// so repeated values are skipped instead of reloading the same drawable.
			if (value == loadResIndex) return;
			loadResIndex = value;
			Log.d(TAG, "init: " + value);
			iv.setImageResource(IV_ANIMATION_LIST[value]);
		});
		// Each 2000 ms pass runs from 0 to 3 and the next pass runs back from 3 to 0. This repeats
		// until stop cancels it.
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
	}

	public void start() {
		animator.start();
	}

	public void stop() {
		// stop does nothing when the animator is not running.
		if (animator.isRunning()) {
			animator.cancel();
		}
	}

	public void setCancelClickListener(View.OnClickListener onClickListener) {
		findViewById(R.id.sy_btn_cancel).setOnClickListener(onClickListener);
	}

	public void setDismissClickListener(View.OnClickListener listener) {
		findViewById(R.id.sy_btn_dismiss).setOnClickListener(listener);
	}

	public interface OnCancelListener  {
		void cancel ();
	}
}
