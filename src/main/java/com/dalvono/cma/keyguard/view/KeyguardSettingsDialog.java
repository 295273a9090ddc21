/*
 * Confirmation dialog with a title, a message and OK and Cancel buttons, laid out from
 * keyguard_settings_dialog with the privacy_dialog style. The buttons are looked up in the
 * constructor, but the text views are bound only in onCreate, which Dialog runs on first show, so
 * the title and message are fixed at construction. Both buttons only dismiss the dialog.
 */
package com.dalvono.cma.keyguard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvono.launcherin.R;

public class KeyguardSettingsDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mOkBtn;
    private Button mCancelBtn;
    private String mTitle;
    private String mMessage;

    public KeyguardSettingsDialog(Context context, String title, String message) {
        super(context, R.style.privacy_dialog);
        // Content is set on the window inside the constructor so that findViewById can resolve the
        // buttons at once and the visibility setters work before show.
        getWindow().setContentView(R.layout.keyguard_settings_dialog);

        mTitle = title;
        mMessage = message;

        mOkBtn = (Button)findViewById(R.id.btn_ok);
        mCancelBtn = (Button)findViewById(R.id.btn_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleView = (TextView)findViewById(R.id.alertTitle);
        mTitleView.setText(mTitle);

        // The message view's id comes from the com.calrenor.elegant resource class, not the app's own
        // R.
        mMessageView = (TextView)findViewById(com.calrenor.elegant.R.id.message);
        mMessageView.setText(mMessage);

        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // This empty listener replaces any dismiss listener a caller set before the dialog was
        // first shown.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
    }

    public void setOkButtonEnable(boolean enable) {
        if (mOkBtn != null) {
            // Disabling uses GONE, so a hidden button takes no space in the layout.
            mOkBtn.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void setCancelButtonEnable(boolean enable) {
        if (mCancelBtn != null) {
            mCancelBtn.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

}
