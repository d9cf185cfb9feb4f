/*
 * Dialog built in code: a vertical layout holds a title, a progress spinner, the content text and
 * a row of three buttons (confirm, middle, cancel). The alert type only decides whether the
 * spinner is shown: type 5 shows it and any other value hides it. Every type change hides all
 * three buttons and drops their listeners, so callers must set texts and listeners again after
 * changeAlertType. All buttons share one click handler, which picks the listener by which button
 * was pressed and passes the dialog to it.
 */
package com.solrolin.netgame.unity.ui.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 启动提示对话框：类型5为进度提示，其余为带按钮的提示
 */
public class SweetAlertDialog extends Dialog {

	public static final int PROGRESS_TYPE = 5;

	public interface OnSweetClickListener {
		public void onClick(SweetAlertDialog dialog);
	}

	/**
	 * Last value given to changeAlertType; 0 right after construction.
	 */
	private int mAlertType;
	private TextView mTitleText;
	private TextView mContentText;
	private ProgressBar mProgress;
	private Button mConfirmButton;
	private Button mMiddleButton;
	private Button mCancelButton;
	private OnSweetClickListener mConfirmListener;
	private OnSweetClickListener mMiddleListener;
	private OnSweetClickListener mCancelListener;

	public SweetAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Converts 16dp to pixels; at density 2.0 this gives 32 px of padding on every side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		mTitleText = new TextView(context);
		mProgress = new ProgressBar(context);
		mContentText = new TextView(context);
		LinearLayout buttons = new LinearLayout(context);
		mConfirmButton = newButton(context, buttons);
		mMiddleButton = newButton(context, buttons);
		mCancelButton = newButton(context, buttons);
		root.addView(mTitleText);
		root.addView(mProgress);
		root.addView(mContentText);
		root.addView(buttons);
		setContentView(root);
		// Sets type 0 at the start, so a new dialog shows no spinner and no buttons until texts
		// are set.
		changeAlertType(0);
	}

	private Button newButton(Context context, LinearLayout parent) {
		Button button = new Button(context);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks by button identity; any view that is neither the confirm nor the middle
				// button gets the cancel listener.
				OnSweetClickListener listener = v == mConfirmButton ? mConfirmListener
						: v == mMiddleButton ? mMiddleListener : mCancelListener;
				if (listener != null) {
					// The listener is read when the click happens, so a listener set after
					// construction still takes effect.
					listener.onClick(SweetAlertDialog.this);
				}
			}
		});
		parent.addView(button);
		return button;
	}

	/** 切换提示类型，按钮清空，由调用者重新设置 */
	public void changeAlertType(int alertType) {
		mAlertType = alertType;
		mProgress.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		// A null text hides the button, and a null listener makes its clicks do nothing.
		setConfirmText(null).setConfirmClickListener(null);
		setMiddleText(null).setMiddleClickListener(null);
		setCancelText(null).setCancelClickListener(null);
	}

	public int getAlerType() {
		return mAlertType;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText.setText(text);
		// A null or empty title hides the title view. Content text has no such rule and stays
		// visible.
		mTitleText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		return setButtonText(mConfirmButton, text);
	}

	public SweetAlertDialog setMiddleText(String text) {
		return setButtonText(mMiddleButton, text);
	}

	public SweetAlertDialog setCancelText(String text) {
		return setButtonText(mCancelButton, text);
	}

	private SweetAlertDialog setButtonText(Button button, String text) {
		button.setText(text);
		// Only null hides a button; an empty string still shows it, with no text.
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmListener = listener;
		return this;
	}

	public SweetAlertDialog setMiddleClickListener(OnSweetClickListener listener) {
		mMiddleListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelListener = listener;
		return this;
	}

	public void dismissWithAnimation() {
		dismiss();
	}
}
