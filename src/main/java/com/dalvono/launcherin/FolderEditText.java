/*
 * An EditText that turns a release of the back key into a save request for its registered
 * callback.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The name field of a folder (and of the select-apps page). The back key ends the editing and
 * keeps the typed name.
 */
public class FolderEditText extends EditText {

    /**
     * Told when the editing of the name ends.
     */
    public interface EditCallBack {
        void doneEditingFolderName(boolean save);
    }

    private EditCallBack mEditCallBack;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEditCallBack(EditCallBack callBack) {
        mEditCallBack = callBack;
    }

    /**
     * Only the release ends editing, and always with save set to true; the press and all other
     * keys get the normal handling. Returning true consumes the release, so it is not passed on to
     * the input method. Without a callback, back behaves as usual.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Catch the back key on the soft keyboard so that we can end the editing
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mEditCallBack != null) {
            mEditCallBack.doneEditingFolderName(true);
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
