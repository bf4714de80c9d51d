/*
 * The constructor builds the popup window once. Each addActionItem call then inflates one row into
 * the tracks container, so rows appear in the order they were added. Listeners may be set at any
 * time before a tap, because each tap and each dismissal reads the current field. show drops the
 * window under the anchor and picks the arrow from where the window actually landed.
 */
package com.obdevio.bgnnews.CustomObjects;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevio.bgnnews.R;

/**
 * A small popup shown by an anchor view with one row per QuickActionItem. Orientation 1 uses the
 * vertical layouts, any other value the horizontal ones. Tapping a row reports the row's position
 * and action id to the listener and closes the popup.
 */
public class QuickActionPopup {

	/**
	 * Only this value selects the vertical layouts; every other orientation value, 0 included,
	 * gets the horizontal ones.
	 */
	public static final int VERTICAL = 1;

	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	private LayoutInflater mInflater;
	private int mItemLayout;
	/**
	 * The position the next added row will report; it only grows, so positions follow insertion
	 * order starting at 0.
	 */
	private int mItemCount = 0;

	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickActionPopup(Context context, int orientation) {
		mInflater = LayoutInflater.from(context);

		int popupLayout;
		if (orientation == VERTICAL) {
			popupLayout = R.layout.popup_vertical;
			mItemLayout = R.layout.action_item_vertical;
		} else {
			popupLayout = R.layout.popup_horizontal;
			mItemLayout = R.layout.action_item_horizontal;
		}

		mRootView = mInflater.inflate(popupLayout, null);
		// Rows go into the tracks view inside the popup layout, not into the root.
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for a touch outside the popup to close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mWindow.setTouchable(true);
		// Focusable lets the window take the back key and the outside touch that close it.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// Wrapped so that the dismiss listener can be set or replaced after construction; with
		// none set, dismissal is silent.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null)
					mDismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(QuickActionItem action) {
		// Inflated against the track so its layout params fit, but attached only by the addView
		// below.
		View container = mInflater.inflate(mItemLayout, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (action.getIcon() != null)
			img.setImageDrawable(action.getIcon());
		else
			img.setVisibility(View.GONE);

		if (action.getTitle() != null && action.getTitle().length() > 0)
			text.setText(action.getTitle());
		else
			text.setVisibility(View.GONE);

		// Copied into finals so the click handler keeps this row's values; the third added row
		// reports pos 2 whatever is added later.
		final int pos = mItemCount;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickActionPopup.this, pos, actionId);
				// The popup closes on every row tap, even with no listener set, and that closing
				// fires the dismiss listener.
				mWindow.dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);

		mTrack.addView(container);
		mItemCount++;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it when there is no room below. The arrow on
	 * the side facing the anchor is shown.
	 */
	public void show(View anchor) {
		// showAsDropDown decides between above and below, and isAboveAnchor means something only
		// after it, so the arrows are set afterwards.
		mWindow.showAsDropDown(anchor);
		boolean above = mWindow.isAboveAnchor();
		mRootView.findViewById(R.id.arrow_up).setVisibility(above ? View.GONE : View.VISIBLE);
		mRootView.findViewById(R.id.arrow_down).setVisibility(above ? View.VISIBLE : View.GONE);
	}

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickActionPopup source, int pos, int actionId);
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
