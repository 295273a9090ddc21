/*
 * Builds a themed dialog from one inflated layout. The Builder stores the title, message, buttons,
 * list and custom view, and create turns each stored value into a visible panel, or hides that
 * panel with GONE when nothing was set. bindButton and bindList attach the click handlers; they
 * capture the dialog being built so a handler can dismiss it. create also sizes the window from
 * the screen's shorter side, and show is create followed by Dialog.show.
 */
package com.dalvono.cma;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.launcherin.R;

/**
 * The launcher's own alert dialog (layout custom_alert_dialog): a title, then a message, a list
 * or the caller's view, and up to two buttons. A button click calls its listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and closes the dialog. A single-choice row calls its
 * listener with the row index and leaves the dialog open; a picture row calls it and closes.
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * Package-private, so dialogs come from the Builder. It applies the CustomDialogStyle theme.
	 */
	CustomAlertDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private boolean mCenterVerticalMsg;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private CharSequence[] mItems;
		/**
		 * -1 means no row is pre-checked.
		 */
		private int mCheckedItem = -1;
		/**
		 * Null means a plain single-choice text list. Non-null means a picture list, which closes
		 * on a row click.
		 */
		private int[] mItemImages;
		private DialogInterface.OnClickListener mItemsListener;
		private View mView;
		/**
		 * One flag covers both the back key and a touch outside the window (see create).
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/** Centres the message vertically in its area instead of starting at the top. */
		public Builder setCenterVerticalMsg(boolean center) {
			mCenterVerticalMsg = center;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			mItems = items;
			// Clears any pictures, so whichever list setter runs last decides what kind of list is
			// shown.
			mItemImages = null;
			mCheckedItem = checkedItem;
			mItemsListener = listener;
			return this;
		}

		/** A list of rows each with a picture (images[i]) and a text (textIds[i]). */
		public Builder setImgItems(int[] textIds, int[] images, DialogInterface.OnClickListener listener) {
			// The texts are resolved here. images may be shorter than textIds; getView then leaves
			// those rows without a picture.
			mItems = new CharSequence[textIds.length];
			for (int i = 0; i < textIds.length; i++) {
				mItems[i] = mContext.getText(textIds[i]);
			}
			mItemImages = images;
			// Picture lists have no checked row.
			mCheckedItem = -1;
			mItemsListener = listener;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
			View root = LayoutInflater.from(mContext).inflate(R.layout.custom_alert_dialog, null);

			// An unset title hides the whole top panel, not just the empty text view.
			TextView title = (TextView) root.findViewById(R.id.alertTitle);
			if (mTitle != null) {
				title.setText(mTitle);
			} else {
				root.findViewById(R.id.topPanel).setVisibility(View.GONE);
			}

			TextView message = (TextView) root.findViewById(R.id.dialog_content_message);
			if (mMessage != null) {
				message.setText(mMessage);
				if (mCenterVerticalMsg) {
					message.setGravity(Gravity.CENTER_VERTICAL);
					// The message gets a minimum height of two list rows, so a short message sits
					// centred in that space.
					message.setMinHeight(mContext.getResources().getDimensionPixelSize(R.dimen.custom_alert_dialog_item_height) * 2);
				}
			} else {
				// The message lives inside scrollView, so without a message the whole scroll area
				// goes.
				root.findViewById(R.id.scrollView).setVisibility(View.GONE);
			}

			ListView list = (ListView) root.findViewById(R.id.dialog_listview);
			if (mItems != null) {
				bindList(dialog, list);
			} else {
				list.setVisibility(View.GONE);
			}

			FrameLayout custom = (FrameLayout) root.findViewById(R.id.customPanel);
			if (mView != null) {
				// A view that still has a parent cannot be added to another; addView would throw
				// IllegalStateException. It is detached first so the same view can be reused by a
				// later dialog.
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
				custom.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				custom.setVisibility(View.GONE);
			}

			boolean positive = bindButton(dialog, (Button) root.findViewById(R.id.button1), mPositiveText,
					mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			boolean negative = bindButton(dialog, (Button) root.findViewById(R.id.button2), mNegativeText,
					mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			// The divider between the two buttons appears only when both are shown.
			root.findViewById(R.id.button_divider).setVisibility(positive && negative ? View.VISIBLE : View.GONE);
			if (!positive && !negative) {
				// With no buttons at all, the button row and the line above it are removed.
				root.findViewById(R.id.btn_layout).setVisibility(View.GONE);
				root.findViewById(R.id.buttonline).setVisibility(View.GONE);
			}

			dialog.setContentView(root);
			dialog.setCancelable(mCancelable);
			// A dialog that cannot be cancelled cannot be closed by touching outside it either.
			dialog.setCanceledOnTouchOutside(mCancelable);
			// The dialog takes most of the screen's width; its height follows its content.
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// The width is 86% of the shorter screen side, so it is the same in portrait and
			// landscape. For 1080x1920 it is (int)(1080 * 0.86) = 928 px.
			lp.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.86f);
			dialog.getWindow().setAttributes(lp);
			return dialog;
		}

		public CustomAlertDialog show() {
			CustomAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private boolean bindButton(final CustomAlertDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button without text is hidden. The false result lets create decide on the divider
			// and the button row.
			if (text == null) {
				button.setVisibility(View.GONE);
				return false;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss. A null listener still closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			return true;
		}

		private void bindList(final CustomAlertDialog dialog, final ListView list) {
			// Whether the list is a picture list is fixed here, when create runs; later builder
			// calls do not change it.
			final boolean withImages = mItemImages != null;
			int layout = withImages ? R.layout.select_dialog_img_item : R.layout.select_dialog_singlechoice;
			// ArrayAdapter puts each item's text into the view with id text1 inside the row
			// layout.
			list.setAdapter(new ArrayAdapter<CharSequence>(mContext, layout, R.id.text1, mItems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = super.getView(position, convertView, parent);
					// Only positions covered by the images array get a picture.
					if (withImages && position < mItemImages.length) {
						((ImageView) row.findViewById(R.id.icon)).setImageResource(mItemImages[position]);
					}
					return row;
				}
			});
			if (!withImages) {
				// Single choice only for the text list. The initial check comes from mCheckedItem,
				// and setSelection scrolls that row into view.
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (mCheckedItem >= 0) {
					list.setItemChecked(mCheckedItem, true);
					list.setSelection(mCheckedItem);
				}
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener is read from the builder field at click time, not copied when
					// the list is bound.
					if (mItemsListener != null) {
						mItemsListener.onClick(dialog, position);
					}
					// Picture rows close the dialog. A single-choice row only reports its index,
					// and the dialog stays open.
					if (withImages) {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
