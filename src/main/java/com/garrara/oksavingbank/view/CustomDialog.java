/*
 * Builds a dimmed, full-width dialog from the custom_dialog layout with an optional title, a
 * message, one of three status images and up to two buttons. The constructor hides every optional
 * view, and each setter reveals its own view, so only what the caller sets is shown. A button
 * press runs the stored listener and then dismisses the dialog. Any cancel runs the left listener
 * as if that button were pressed. Both left and right button setters restyle the right button's
 * background, so the order of those calls decides its final shape.
 */
package com.garrara.oksavingbank.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrara.oksavingbank.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface CallBack{
		void onPressButton(int which);
	}

	public enum DIALOG_IMAGE_TYPE {
		INFO,
		SUCCESS,
		ERROR
	}

	public static final int TYPE_CHOICE = 1;
	public static final int TYPE_CONFIRM = 0;

	public static final int BUTTON_OK = 0;
	public static final int BUTTON_CANCEL = 1;
	
	private TextView mMessage;
	private TextView mTitle;
	private ImageView mImgInfo, mImgSuccess, mImgError;
	private Context mContext;
	private Button leftBtn, rightBtn;
	private View.OnClickListener leftListener, rightListener;
	private boolean mCancelable = true;
	
	public CustomDialog(final Context context) {
		super(context);
		
		this.mContext = context;
		
		// dialog setting
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// dialog background alpha
        LayoutParams lp = new LayoutParams();
        // A fresh LayoutParams carries only the dim flag and an amount of 0.75 on the 0 to 1
        // scale, so the screen behind the dialog is darkened.
        lp.flags |= LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount=0.75f;
        getWindow().setAttributes(lp);
        // The transparent window background leaves the layout's own drawables as the visible shape
        // of the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// requestWindowFeature above must run before this call, because Android rejects feature
		// requests once content has been set.
		this.setContentView(R.layout.custom_dialog);
		
		// The width is widened after the content is set: the current attributes are read back and
		// written again with MATCH_PARENT so the dialog spans the screen width.
		LayoutParams lpTemp = this.getWindow().getAttributes();
		
		lpTemp.width = LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lpTemp);

		
		// dialog title
		mTitle = (TextView) this.findViewById(R.id.txt_title);
		// The title starts hidden, and only setTitle makes it visible.
		mTitle.setVisibility(View.GONE);

		// dialog message
		mMessage = (TextView) this.findViewById(R.id.txt_msg);

		// dialog image
		mImgInfo = (ImageView) this.findViewById(R.id.img_info);
		// All three status images start hidden, so each setImageType call shows only its own
		// image.
		mImgInfo.setVisibility(View.GONE);
		mImgSuccess = (ImageView) this.findViewById(R.id.img_success);
		mImgSuccess.setVisibility(View.GONE);
		mImgError = (ImageView) this.findViewById(R.id.img_error);
		mImgError.setVisibility(View.GONE);

		// dialog button setting
		leftBtn = (Button) this.findViewById(R.id.btn_left);
		// Both buttons send their clicks to onClick and stay hidden until a setter shows them.
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.GONE);
		rightBtn = (Button) this.findViewById(R.id.btn_right);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);
		
	}
	
	// dialog title setting function
		public void setTitle(final CharSequence title ) {
			// Any call shows the title, even when the text is empty.
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
	
	public void setMessage(final CharSequence msg ) {
		mMessage.setText(msg);
	}
	
	public void setImageType(DIALOG_IMAGE_TYPE type) {
		// This shows the chosen image without hiding the others, so two calls with different types
		// leave both visible. A null type throws NullPointerException at the switch.
		switch (type) {
			case INFO :
				mImgInfo.setVisibility(View.VISIBLE);
				break;
			case SUCCESS :
				mImgSuccess.setVisibility(View.VISIBLE);
				break;
			case ERROR :
				mImgError.setVisibility(View.VISIBLE);
				break;
			default : break;
		}
	}
	
	public void setLeftButton(final CharSequence text, final View.OnClickListener listener ) {
		leftListener = listener;
		leftBtn.setText(text);
		
		// Empty text hides the left button and keeps the right button's current shape. Non-empty
		// text shows it and gives the right button the two-button shape. Null text throws at
		// length() after setText.
		if(text.length()==0) {
			leftBtn.setVisibility(View.GONE);
		} else {
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.custom_dialog_right_two_btn_shape);
		}
			
	}
	
	public void setLeftButton(final int textResId, final View.OnClickListener listener ) {
		leftListener = listener;
		leftBtn.setText(mContext.getString(textResId));
		// Unlike the CharSequence overload, the two-button shape below is applied even when the
		// resource string is empty and the left button stays hidden.
		if(mContext.getResources().getString(textResId).length()==0) {
			leftBtn.setVisibility(View.GONE);
		} else {
			leftBtn.setVisibility(View.VISIBLE);
		}
		rightBtn.setBackgroundResource(R.drawable.custom_dialog_right_two_btn_shape);
	}
	
	/**
	 * Shows the left button with whatever text it already has and replaces only its listener.
	 */
	public void setLeftButton(final View.OnClickListener listener ) {
		leftListener = listener;
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.custom_dialog_right_two_btn_shape);
	}
	
	/**
	 * Always shows the right button with the single-button shape. Calling this after a left-button
	 * setter undoes that setter's two-button shape, so set the right button first.
	 */
	public void setRightButton(final CharSequence text, final View.OnClickListener listener ) {
		rightListener = listener;
		rightBtn.setText(text);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.custom_dialog_right_one_btn_shape);
	}
	
	public void setRightButton(final int textResId, final View.OnClickListener listener ) {
		rightListener = listener;
		rightBtn.setText(mContext.getString(textResId));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.custom_dialog_right_one_btn_shape);
	}
	
	public void setRightButton(final View.OnClickListener listener ) {
		rightListener = listener;
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.custom_dialog_right_one_btn_shape);
	}
	
	@Override
	public void onBackPressed() {
		// A back press cancels only while mCancelable is true and is ignored otherwise.
		if(mCancelable)
			this.cancel();
	}
	
	@Override
	public void cancel() {
		// The base cancel closes the dialog, and then the left listener receives leftBtn, so every
		// cancel reaches the caller as a left-button press.
		super.cancel();
		
		if(leftListener!=null)
			leftListener.onClick(leftBtn);
	}
	
	@Override
	public void setCancelable(boolean flag) {
		// A local copy of the flag is kept because onBackPressed is overridden and reads
		// mCancelable instead of the base class state.
		super.setCancelable(flag);
		mCancelable = flag;
	}

	@Override
	public void onClick(View v) {
		
		// The listener runs before dismiss, and the dialog closes even when no listener is set.
		// Clicks from any other view match no case and do nothing.
		switch ( v.getId() ) {
		case R.id.btn_left :
			if(leftListener!=null)
				leftListener.onClick(v);
			this.dismiss();
			break;
		case R.id.btn_right :
			if(rightListener!=null)
				rightListener.onClick(v);
			this.dismiss();
			break;
		}

	}

	
}
