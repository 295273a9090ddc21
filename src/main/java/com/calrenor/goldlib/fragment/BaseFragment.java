/*
 * Gives each subclass a loading dialog, built in onCreate from the loading style and the progress
 * layout, so subclasses can show or dismiss it from then on.
 */
package com.calrenor.goldlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calrenor.goldlib.R;

public class BaseFragment extends Fragment {

	protected Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new Dialog(getActivity(), R.style.LoadingDialogStyle);
		mDialog.setContentView(View.inflate(getActivity(),R.layout.layout_dialog_progress, null));
	}
}
