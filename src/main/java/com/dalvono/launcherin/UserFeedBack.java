/*
 * Collects user feedback and posts it to a server from a background thread. The feedback is free
 * text, an optional "other reason" text, a contact address and five checkboxes, split over two
 * switchable panels. Every click goes through onClick. The send button is throttled by a shared
 * two-second window, and send() starts a thread that runs sendContent. sendContent checks for
 * empty input and hands the values to setFeedBackDate, which builds the parameter map and performs
 * the POST. Results come back to the UI only as messages to myHandler, which shows toasts and the
 * progress dialog, and finishes the activity on success. init must run after setContentView,
 * because it looks up every view and listener target.
 */
package com.dalvono.launcherin;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.goldlib.base.GoldLibrary;
import com.dalvono.cma.CustomProgressDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.statistics.Constants;
import com.dalvono.cma.utils.UmengUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UserFeedBack extends CmaActivity implements View.OnClickListener{

    /**
     * Message codes for myHandler. The worker thread posts these instead of touching the UI
     * itself, so toasts and dialogs run on the handler's thread.
     */
    private static final int CONNECTED_NET = 1;
    private static final int SEND_SUCCESS = 2;
    private static final int SEND_FAILED = 3;
    private static final int SHOW_DIALOG = 4;
    private static final int NO_TEXT = 5;
    /**
     * Static, so the send throttle is shared by every instance of this activity: reopening the
     * screen within two seconds of a send still counts as a fast repeat.
     */
    private static long lastClickTime;
	private ImageView deleteIcon;
	private ImageView otherReasonDeleteIcon;
	private EditText userFeedBackContent;
	private EditText otherReasonUserFeedBackContent;
	private EditText userFeedBackEmail;
	private CheckBox firstCheckAboutTheme;
	private CheckBox secondCheckAboutUserFriendly;
	private CheckBox thirdCheckAboutMoreFunction;
	private CheckBox fourthCheckAboutOtherReason;
	private CheckBox fifthCheckedAboutBug;
	private ImageView userFeedBackSend;
	private ImageView userFeedBackReturn;
	private ImageView userFeedBackShowInfo;
	private RelativeLayout userFeedBackShowInfoLayout;
	private RelativeLayout otherReasonUserFeedBackDeleteAll;
	private ImageView userFeedBackShowRadio;
	private LinearLayout showFeedBackInfoLayout;
	private RelativeLayout showFeedBackRedioLayout;
	private LinearLayout firstCheckAboutThemeLayoutItem;
	private LinearLayout secondCheckAboutUserFriendlyLayoutItem;
   private LinearLayout thirdCheckAboutMoreFunctionLayoutItem;
	private LinearLayout fourthCheckAboutOtherReasonLayoutItem;
	private LinearLayout fifthCheckAboutBugItem;
	private RelativeLayout otherReason;
	private RelativeLayout showFeedbackRadioArrow;
	private TextView textLimit;
	private TextView otherResaonTextLimit;
	private InputMethodManager mInputMethodManager;
	private ScrollView mfeedBackScrollView;
	
	private RelativeLayout mShowBugSuggestionLayout;
	private RelativeLayout mShowImproveLayout;
	private TextView mTextShowBugSuggestionItem;
	private TextView mTextShowImproveItem;
	
	private InnerScrollView mInnerScrollView;
	private InnerScrollView mOtherReasonInnerScrollView;

	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog.
	 */
	private final int DIALOG_PROGRESS = 1001;//progressDialog

	/**
	 * Created in a field initializer without a Looper argument, so it binds to the thread that
	 * constructs the activity. Messages posted from the sending thread are therefore handled
	 * there.
	 */
	Handler myHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {

	            case CONNECTED_NET:
	            	toast(R.string.connected_net);
	                break;
	                
	            // Arrives about 1000 ms after SHOW_DIALOG, because setFeedBackDate posts it
	            // delayed. The progress dialog is therefore visible for roughly a second before it
	            // is dropped and the activity finishes.
	            case SEND_SUCCESS:
	                removeMessages(SEND_SUCCESS);
	                // Skips dialog removal and finish when the activity is already closing; the
	                // success toast is shown either way.
	                if (!isFinishing()) {
	                    removeDialog(DIALOG_PROGRESS);
	                    finish();
	                }
	            	toast(R.string.userfeedback_success);
	                break;
	                
	            case SEND_FAILED:
	            	toast(R.string.userfeedback_failed);
	                break;
	                
	            // Not shown on a finishing activity, so the dialog never tries to attach to a
	            // window that is going away.
	            case SHOW_DIALOG:
	                if (!isFinishing()) {
	                    showDialog(DIALOG_PROGRESS);
	                }
	                break;
	                
	            case NO_TEXT:
	            	toast(R.string.userfeedback_no_text);
	                break;
	        }
	    }
	};

    /**
     * Uses the application context rather than the activity, so the same helper is used after
     * finish() in the SEND_SUCCESS case.
     */
    private void toast(int strId) {
        ToastMaster.makeText(getApplicationContext(), strId, Toast.LENGTH_SHORT);
    }

    /**
     * The cancel event is logged only when the superclass reports that it handled the key-up and
     * the key was BACK.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = super.onKeyUp(keyCode, event);
        if (result) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                UmengUtils.UserEvent(this, "desktop_settings_feedback_cancel");
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadApkUtils.screenNoLimit(this);
        // The layout must be set before init(), since init resolves every view by id from it.
        setContentView(R.layout.userfeedback);
        mInputMethodManager = 
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                CustomProgressDialog dialog = new CustomProgressDialog(this);
                dialog.setMessage(getString(R.string.user_feedback_send));
                return dialog;
        }
        return super.onCreateDialog(id);
    }
	
	/**
	 * Reads the field's current text instead of the callback arguments. Whitespace-only text
	 * counts as empty and hides the delete icon and counter. The counter shows the raw length
	 * including spaces, so "  ab" displays "4/300". The 300 is only displayed; nothing in this
	 * watcher stops longer input.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(userFeedBackContent.getText() != null
			        && !userFeedBackContent.getText().toString().trim().equals("")){
	    	    	   deleteIcon.setVisibility(View.VISIBLE);
	    	    	   textLimit.setVisibility(View.VISIBLE);
	    	    	   textLimit.setText(userFeedBackContent.getText().length()+"/300");
	    	}else{
	    	    	   deleteIcon.setVisibility(View.GONE);
	    	    	   textLimit.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Same visibility and counter rule as textWatcher, applied to the other-reason field and its
	 * own icon and counter.
	 */
	private TextWatcher otherReasonTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(otherReasonUserFeedBackContent.getText() != null
			        && !otherReasonUserFeedBackContent.getText().toString().trim().equals("")) {
		    	    	   otherReasonDeleteIcon.setVisibility(View.VISIBLE);
		    	    	   otherResaonTextLimit.setVisibility(View.VISIBLE);
		    	    	   otherResaonTextLimit.setText(otherReasonUserFeedBackContent.getText().length()+"/300");
		    	}else{
		    	    	   otherReasonDeleteIcon.setVisibility(View.GONE);
		    	    	   otherResaonTextLimit.setVisibility(View.GONE);
		    	}			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

    /**
     * Resolves all views, links both inner scroll views to the outer one, and registers this
     * activity as click listener and the two watchers on the text fields. Finally it selects the
     * bug panel.
     */
    private void init() {
    	mfeedBackScrollView = (ScrollView) findViewById(R.id.userfeedback_scrollview);
    	mOtherReasonInnerScrollView = (InnerScrollView) findViewById(R.id.userfeedback_content_view);
    	mInnerScrollView = (InnerScrollView)
    	        findViewById(R.id.userfeedback_content_scroll_view);
    	mInnerScrollView.mParentScrollView = mfeedBackScrollView;
		mOtherReasonInnerScrollView.mParentScrollView = mfeedBackScrollView;
    	
    	mShowBugSuggestionLayout = (RelativeLayout)
    	        findViewById(R.id.show_bug_suggestion_layout);
		mShowImproveLayout = (RelativeLayout)
		        findViewById(R.id.show_improve_layout);
		mTextShowBugSuggestionItem =
		        (TextView) findViewById(R.id.tv_show_bug_suggestion);
		mTextShowImproveItem = (TextView) findViewById(R.id.tv_show_improve);
		
    	firstCheckAboutTheme = (CheckBox) findViewById(R.id.first_check_theme);
    	firstCheckAboutThemeLayoutItem =
    	        (LinearLayout) findViewById(R.id.first_check_theme_item);
        secondCheckAboutUserFriendlyLayoutItem =
                (LinearLayout) findViewById(R.id.second_check_user_friendly_item);
        thirdCheckAboutMoreFunctionLayoutItem =
                (LinearLayout) findViewById(R.id.third_check_more_function_item);
        fourthCheckAboutOtherReasonLayoutItem =
                (LinearLayout)  findViewById(R.id.fourth_check_other_reason_item);
        fifthCheckAboutBugItem =
                (LinearLayout)  findViewById(R.id.fifth_too_much_bug_item);
        
        secondCheckAboutUserFriendly =
                (CheckBox) findViewById(R.id.second_check_user_friendly);
        thirdCheckAboutMoreFunction =
                (CheckBox) findViewById(R.id.third_check_more_function);
        fourthCheckAboutOtherReason =
                (CheckBox) findViewById(R.id.fourth_check_other_reason);
        fifthCheckedAboutBug =
                (CheckBox) findViewById(R.id.fifth_too_much_bug);
        
        showFeedBackInfoLayout =
                (LinearLayout) findViewById(R.id.show_feedback_info_layout);
		otherReason = (RelativeLayout) findViewById(R.id.other_reason);
        showFeedBackRedioLayout =
                (RelativeLayout) findViewById(R.id.show_feedback_layout);
        otherReasonUserFeedBackDeleteAll =
                (RelativeLayout) findViewById(R.id.other_reason_userfeedback_deleteall);
        
    	userFeedBackReturn = (ImageView) findViewById(R.id.btn_left);
    	userFeedBackSend = (ImageView) findViewById(R.id.btn_right);
    	
    	((TextView)findViewById(R.id.title)).setText(R.string.userfeedback_label);
		userFeedBackSend.setImageResource(R.drawable.ic_headbar_send);
		userFeedBackSend.setVisibility(View.VISIBLE);
    	userFeedBackContent = (EditText) findViewById(R.id.userfeedback_content);
    	otherReasonUserFeedBackContent = 
    	        (EditText) findViewById(R.id.other_reason_userfeedback_content);
    	userFeedBackEmail = (EditText)findViewById(R.id.userfeedback_mail_address);
    	
    	mTextShowBugSuggestionItem.setOnClickListener(this);
    	mTextShowImproveItem.setOnClickListener(this);
    	firstCheckAboutThemeLayoutItem.setOnClickListener(this);
    	secondCheckAboutUserFriendlyLayoutItem.setOnClickListener(this);
    	thirdCheckAboutMoreFunctionLayoutItem.setOnClickListener(this);
    	fourthCheckAboutOtherReasonLayoutItem.setOnClickListener(this);
    	fifthCheckAboutBugItem.setOnClickListener(this);
    	otherReasonUserFeedBackDeleteAll.setOnClickListener(this);
    	showFeedBackInfoLayout.setOnClickListener(this);
    	// Neither text field holds focus at start.
    	userFeedBackContent.clearFocus();
    	otherReasonUserFeedBackContent.clearFocus();
    	deleteIcon = (ImageView) findViewById(R.id.iv_delete);
    	otherReasonDeleteIcon = 
    	        (ImageView) findViewById(R.id.other_reason_iv_delete);
    	textLimit = (TextView) findViewById(R.id.text_limit);
    	otherResaonTextLimit =
    	        (TextView) findViewById(R.id.other_reason_text_limit);
    	deleteIcon.setOnClickListener(this);
    	userFeedBackSend.setOnClickListener(this);
    	userFeedBackReturn.setOnClickListener(this);
    	userFeedBackSend.setOnClickListener(this);

    	userFeedBackContent.addTextChangedListener(textWatcher);
    	otherReasonUserFeedBackContent.addTextChangedListener(otherReasonTextWatcher);
    	// Selects the bug/suggestion panel as the starting state. The keyboard-closing step inside
    	// it runs only if the inflated layout had that panel GONE.
    	showBugSuggest();
    	findViewById(R.id.base).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
    }
    
    /**
     * Returns true when the previous accepted click was less than 2000 ms ago. Only accepted
     * clicks update lastClickTime, so rapid taps do not extend the window. Example: accepted at
     * 10000; a tap at 11500 gives 1500 and is rejected, with the time staying 10000; a tap at
     * 12000 gives 2000, which is not < 2000, so it is accepted and stored. A zero or negative
     * difference is also accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0<timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left: {
                UmengUtils.UserEvent(this, "desktop_settings_feedback_cancel");
                finish();
                break;
            }
            case R.id.btn_right:
                // The send event is logged for every tap, including taps rejected by the throttle.
                UmengUtils.UserEvent(this, "desktop_settings_feedback_send");
                if (isFastDoubleClick()) {
                    toast(R.string.userfeedback_commit_warning);
                } else {
                    // send() returns at once because the work runs on another thread, so the
                    // keyboard is hidden while the request is still in flight.
                    send();
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;

            case R.id.tv_show_bug_suggestion:
                showBugSuggest();
                break;
                
            case R.id.tv_show_improve:
                showImprove();
                break;

            case R.id.iv_delete:        // delete
	    		// Clearing the text also fires textWatcher, which hides the counter as well as the
	    		// icon.
	    		userFeedBackContent.setText("");
	    		deleteIcon.setVisibility(View.GONE);
	    		break;
	    	case R.id.other_reason_userfeedback_deleteall://deleteall
	    		otherReasonUserFeedBackContent.setText("");
	    		otherReasonDeleteIcon.setVisibility(View.GONE);
	    		break;
			// Toggles the checkbox from a tap anywhere on its row.
			case R.id.first_check_theme_item:
				if(firstCheckAboutTheme.isChecked()){
					firstCheckAboutTheme.setChecked(false);
				}else{
					firstCheckAboutTheme.setChecked(true);
				}
				break;
			case R.id.second_check_user_friendly_item:
                if (secondCheckAboutUserFriendly.isChecked()) {
                    secondCheckAboutUserFriendly.setChecked(false);
                } else {
                    secondCheckAboutUserFriendly.setChecked(true);
                }
				break;
			case R.id.third_check_more_function_item:
                if (thirdCheckAboutMoreFunction.isChecked()) {
                    thirdCheckAboutMoreFunction.setChecked(false);
                } else {
                    thirdCheckAboutMoreFunction.setChecked(true);
                }
				break;
			case R.id.fifth_too_much_bug_item:
				if(fifthCheckedAboutBug.isChecked()){
					fifthCheckedAboutBug.setChecked(false);
				}else{
					fifthCheckedAboutBug.setChecked(true);
				}
				break;
			// Keeps the other-reason input panel shown exactly when the fourth box is checked.
			case R.id.fourth_check_other_reason_item:
				if(fourthCheckAboutOtherReason.isChecked()){
					otherReason.setVisibility(View.GONE);
					fourthCheckAboutOtherReason.setChecked(false);
				}else{
					otherReason.setVisibility(View.VISIBLE);
					fourthCheckAboutOtherReason.setChecked(true);
				}
				break;
        }
    }
    
	/**
	 * Highlights the improvement tab, greys the bug tab and swaps which panel is shown. The
	 * keyboard is closed only when actually switching from the other panel, not when the current
	 * tab is tapped again.
	 */
	private void showImprove() {
		if (mShowImproveLayout.getVisibility() == View.GONE) {
    		closeKeyBoard();
    	}
		mTextShowBugSuggestionItem.setBackgroundColor(getResources()
                .getColor(R.color.grey2_color));
        mTextShowBugSuggestionItem.setTextColor(getResources()
                .getColor(R.color.grey1_color));
        mTextShowImproveItem.setBackgroundColor(getResources()
                .getColor(R.color.green2_color));
        mTextShowImproveItem.setTextColor(getResources()
                .getColor(R.color.white));
		mShowBugSuggestionLayout.setVisibility(View.GONE);
		mShowImproveLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the keyboard for whichever view has focus. If nothing has focus, getCurrentFocus()
	 * returns null and the resulting exception is swallowed, so the method returns its initial
	 * true.
	 */
	private boolean closeKeyBoard() {
		boolean remove = true;
		try {
			remove = ((InputMethodManager) getSystemService(
			        INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		return remove;
    }
    
	/**
	 * Mirror of showImprove: it highlights the bug tab, greys the improvement tab and shows the
	 * bug panel, closing the keyboard only on an actual switch.
	 */
	private void showBugSuggest() {
		if (mShowBugSuggestionLayout.getVisibility() == View.GONE) {
    		closeKeyBoard();
    	}

		mTextShowBugSuggestionItem.setBackgroundColor(getResources()
                .getColor(R.color.green2_color));
		mTextShowBugSuggestionItem.setTextColor(getResources()
                .getColor(R.color.white));
		mTextShowImproveItem.setBackgroundColor(getResources()
                .getColor(R.color.grey_color_item));
		mTextShowImproveItem.setTextColor(getResources()
                .getColor(R.color.grey1_color));
		mShowBugSuggestionLayout.setVisibility(View.VISIBLE);
		mShowImproveLayout.setVisibility(View.GONE);
    }

	/**
	 * Toggles the info section between VISIBLE and GONE and swaps the arrow drawable. An INVISIBLE
	 * section is left unchanged.
	 */
	private void isFeedBackInfoShow() {
		if(showFeedBackInfoLayout.getVisibility()==View.VISIBLE){
			showFeedBackInfoLayout.setVisibility(View.GONE);
			userFeedBackShowInfo.setBackgroundResource(R.drawable.userfeedback_down_arrow);
		}else if (showFeedBackInfoLayout.getVisibility()==View.GONE) {
			showFeedBackInfoLayout.setVisibility(View.VISIBLE);
			userFeedBackShowInfo.setBackgroundResource(R.drawable.userfeedback_up_arrow);
		}
	} 

	/**
	 * When collapsing, the other-reason panel is hidden too. When expanding, it is restored only
	 * if the fourth box is checked, so it stays in step with that checkbox.
	 */
	private void isRadioShow() {
		if(showFeedBackRedioLayout.getVisibility()==View.VISIBLE){
			showFeedBackRedioLayout.setVisibility(View.GONE);
			otherReason.setVisibility(View.GONE);
			userFeedBackShowRadio.setBackgroundResource(R.drawable.userfeedback_down_arrow);
		}else if (showFeedBackRedioLayout.getVisibility()==View.GONE) {
			showFeedBackRedioLayout.setVisibility(View.VISIBLE);
			if(fourthCheckAboutOtherReason.isChecked()){
				otherReason.setVisibility(View.VISIBLE);
			}
			userFeedBackShowRadio.setBackgroundResource(R.drawable.userfeedback_up_arrow);
		}
	} 

    /**
     * Runs on the worker thread started by send(). It snapshots the fields and checkbox states,
     * then either reports empty input or submits.
     */
    private void sendContent() {
        String email = userFeedBackEmail.getText().toString();
        String content = userFeedBackContent.getText().toString();
        String otherReasonContent = otherReasonUserFeedBackContent.getText().toString();
        boolean firstCheckedTheme = firstCheckAboutTheme.isChecked();
        boolean secondCheckedUserFriendly = secondCheckAboutUserFriendly.isChecked();
        boolean thirdCheckedMoreFunction = thirdCheckAboutMoreFunction.isChecked();
        boolean fourthCheckedOtherReason = fourthCheckAboutOtherReason.isChecked();
        boolean fifthCheckAboutBug = fifthCheckedAboutBug.isChecked();

        // Empty means all three text fields are blank and boxes one, two, three and five are
        // unchecked. Checking only the other-reason box while its text is blank still counts as
        // empty.
        if (contentIsNull(content) && emailIsNull(email) && contentIsNull(otherReasonContent)
                && !firstCheckedTheme
                && !secondCheckedUserFriendly && !thirdCheckedMoreFunction && !fifthCheckAboutBug) {
            // Posted to the handler so the toast is shown on the handler's thread.
            myHandler.sendEmptyMessageDelayed(NO_TEXT, 0);
        } else {
            setFeedBackDate(email, content, otherReasonContent,
                    firstCheckedTheme,
                    secondCheckedUserFriendly,
                    thirdCheckedMoreFunction,
                    fourthCheckedOtherReason, fifthCheckAboutBug);
        }
    }

    /**
     * Maps a checkbox state to one of the two protocol constant strings.
     */
    private static String flag(boolean checked) {
        return checked ? Constants.HTTP_PARAM_VALUE_TRUE : Constants.HTTP_PARAM_VALUE_FALSE;
    }

    /**
     * Whitespace-only input counts as empty; for example "   " returns true.
     */
    private boolean contentIsNull(String content) {
        return content == null || content.toString().trim().equals("");
    }

    private boolean emailIsNull(String email) {
        return email == null || email.toString().trim().equals("");
    }

    /**
     * Starts from the map of user data, adds the form values and posts them synchronously on the
     * calling thread. Exactly one outcome message is sent in the finally block. HTTP 200 posts
     * SHOW_DIALOG now and SEND_SUCCESS after 1000 ms. Any other status posts SEND_FAILED. An
     * exception posts CONNECTED_NET.
     */
    private void setFeedBackDate(String email,
            String content,
            String otherReasonContent,
            boolean firstCheckedTheme,
            boolean secondCheckedUserFriendly,
            boolean thirdCheckedMoreFunction,
            boolean fourthCheckedOtherReason,
            boolean fifthCheckAboutBug) {
        Map<String, String> paramMap = com.dalvono.cma.statistics.Utilities.getParamMapByUserData(this);
        // Only an empty address becomes the literal string "null". Whitespace-only input is sent
        // unchanged, since TextUtils.isEmpty checks length only.
        paramMap.put(Constants.HttpParam.contact.toString(), TextUtils.isEmpty(email) ? "null" : email);
        paramMap.put(Constants.HttpParam.content.toString(), content);
        paramMap.put(Constants.HttpParam.otherReasonUserFeedBackContent.toString(), otherReasonContent);
        paramMap.put(Constants.HttpParam.firstCheckAboutTheme.toString(), flag(firstCheckedTheme));
        paramMap.put(Constants.HttpParam.secondCheckAboutUserFriendly.toString(), flag(secondCheckedUserFriendly));
        paramMap.put(Constants.HttpParam.thirdCheckAboutMoreFunction.toString(), flag(thirdCheckedMoreFunction));
        paramMap.put(Constants.HttpParam.fourthCheckedOtherReason.toString(), flag(fourthCheckedOtherReason));
        paramMap.put(Constants.HttpParam.fifthCheckAboutBug.toString(), flag(fifthCheckAboutBug));

        // what defaults to 0. On a non-200 status the message is sent with 0, which matches no
        // case in myHandler and is ignored.
        Message msg = Message.obtain();
        try {
            HttpResponse response = com.dalvono.cma.statistics.Utilities.executeHttpPost(this,
                    "https://id.api.goldenlauncher.com/feedback/add.do", paramMap);
            // Only exactly 200 counts as success; for example, 201 is reported as a failure.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                msg.what = SHOW_DIALOG;
                myHandler.sendEmptyMessageDelayed(SEND_SUCCESS, 1000);
            } else {
                myHandler.sendEmptyMessageDelayed(SEND_FAILED, 0);
            }

        } catch (Exception e) {
            msg.what = CONNECTED_NET;
        } finally {
            myHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Returns this package's versionName, or "1.0" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersion(Context context) {
		String netVersion = "";
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			netVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			netVersion = "1.0";
		}
		return netVersion;
	}

    /**
     * Packs the whole map as one JSON string into a "params" value, adds uid and token,
     * URL-encodes each value as UTF-8 and appends them as a query string. Key order follows the
     * HashMap and is not fixed. Example: {"a":"b"} yields params=%7B%22a%22%3A%22b%22%7D among the
     * three pairs. A null or empty map returns url unchanged, without uid or token.
     */
    public static String getUrl(String url, Map<String, String> paramsMap)
            throws UnsupportedEncodingException {
        if (paramsMap == null || paramsMap.size() == 0) {
            return url;
        }

        Gson gson = new Gson();
        String params = gson.toJson(paramsMap);
        HashMap<String, String> cmaParmsMap = new HashMap<String, String>();
        cmaParmsMap.put("params", params);
        cmaParmsMap.put("uid",
                GoldLibrary.getInstance().getLoginUserId() + "");
        cmaParmsMap.put("token",
                GoldLibrary.getInstance().getUserToken());

        StringBuilder paramStr = new StringBuilder();
        paramStr.append("?");
        for (Map.Entry<String, String> entry : cmaParmsMap.entrySet()) {
            paramStr.append(entry.getKey());
            paramStr.append("=");
            paramStr.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            paramStr.append("&");
        }
        // Drops the trailing '&'. The map always has three entries, so there is always one to
        // drop.
        paramStr.deleteCharAt(paramStr.length() - 1);
        url += paramStr.toString();
        return url;
    }

    /**
     * Each call starts a new thread, because the POST blocks. Exceptions that escape sendContent
     * are only logged. Overlapping sends are limited only by the click throttle.
     */
    private void send() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    sendContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
