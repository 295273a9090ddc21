/*
 * Lets the user pick a lock-screen password mode (none, digital or pattern) and an emergency
 * option, and routes each choice to a screen that sets or clears the password. The activity reads
 * a "TYPE" extra and shows one of four fragments in its content area. Without the extra it shows
 * MainFragment, the preference list. Switching from one password kind to the other takes two
 * launches of this same activity: the first verifies and clears the current password and returns
 * result code 1, and MainFragment then starts the second launch, which sets the new password.
 * Password state lives in KeyguardPasswordSetting and the emergency choice in BasePreference, so
 * each fragment reads them fresh rather than sharing fields.
 */
package com.dalvono.cma.keyguard.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting.PasswordType;
import com.dalvono.cma.keyguard.view.KeyguardPatternLockView;
import com.dalvono.cma.keyguard.view.KeyguardPatternLockView.PatternLockType;
import com.dalvono.cma.keyguard.view.KeyguardPatternLockView.SettingsCallback;
import com.dalvono.cma.keyguard.view.KeyguardPatternLockView.VerificationCallback;
import com.dalvono.cma.keyguard.view.KeyguardViewPasswordSetting;
import com.dalvono.cma.keyguard.view.KeyguardViewPasswordSetting.KeyguardPasswordConfig;
import com.dalvono.launcherin.CmaFragmentSupportActivity;
import com.dalvono.launcherin.PreferenceFragment;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;

/**
 * One activity class serves both as the settings list and as each set or clear step, depending on
 * the intent it was started with.
 */
public class KeyguardSettingPasswordActivity extends CmaFragmentSupportActivity {

  /**
   * The header title is overwritten by the create methods so that each step shows its own heading.
   */
  private TextView mTitle;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DownloadApkUtils.screenNoLimit(this);
    setContentView(R.layout.desktop_setting_layout);
    mTitle = (TextView) findViewById(com.calrenor.elegant.R.id.title);
    mTitle.setText(R.string.keyguard_settings_title);
    findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The blurred wallpaper drawable becomes the background of the whole settings layout.
    findViewById(R.id.desktop).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
    Intent intent = getIntent();
    // Fragment choice must come after setContentView and mTitle, because the create methods write
    // to mTitle and the transaction needs the content container.
    choosePasswordContent(intent);
  }
  
  /**
   * With a password present, this returns a fragment that verifies the current password before
   * clearing it: a digit pad for a DIGITAL password, otherwise the pattern view in verification
   * mode. With no password it returns null, and choosePasswordContent then adds no fragment.
   */
  private Fragment createNoneFragm(){
    Fragment result = null;
    mTitle.setText(R.string.keyguard_settings_clear_title);
    boolean hasPwd = KeyguardPasswordSetting.hasPassword();
    if(hasPwd){
      KeyguardPasswordSetting.PasswordType passwrodType = KeyguardPasswordSetting.getPasswordType();
      if(passwrodType == KeyguardPasswordSetting.PasswordType.DIGITAL){
        result = new ClearPasswordFragment();
      }else{
        PatternPasswordFragment patter = new PatternPasswordFragment();
        patter.mtype = PatternLockType.VERIFICATION;
        result = patter;
      }
    }
    return result;
  }
  
  /**
   * An existing password must be verified and cleared first, in the same way as for NONE. Only
   * when none exists does the user get the digit pad in setting mode.
   */
  private Fragment createDigitalFragm(){
    Fragment result;
    mTitle.setText(R.string.keyguard_settings_digital_title);
    boolean hasPwd = KeyguardPasswordSetting.hasPassword();
    if(hasPwd){
      KeyguardPasswordSetting.PasswordType passwrodType = KeyguardPasswordSetting.getPasswordType();
      if(passwrodType == KeyguardPasswordSetting.PasswordType.DIGITAL){
        result = new ClearPasswordFragment();
      }else{
        PatternPasswordFragment fragment = new PatternPasswordFragment();
        fragment.mtype = PatternLockType.VERIFICATION;
        result = fragment;
      }
    }else{
      result = new DigitalPasswordFragment();
    }
    return result;
  }
  
  /**
   * With a stored PATTERN password this returns a verification pattern view that clears it on
   * success. With no password it returns a pattern view in SETTING mode, so the user draws a new
   * one.
   */
  private Fragment createPatternFragm(){
    Fragment result;
    boolean hasPwd = KeyguardPasswordSetting.hasPassword();
    if(hasPwd){
      KeyguardPasswordSetting.PasswordType passwrodType = KeyguardPasswordSetting.getPasswordType();
      if(passwrodType == KeyguardPasswordSetting.PasswordType.PATTERN){
        PatternPasswordFragment fragment = new PatternPasswordFragment();
        fragment.mtype = PatternLockType.VERIFICATION;
        result = fragment;
      }else{
        result = new DigitalPasswordFragment();
      }
    }else{
      PatternPasswordFragment fragment = new PatternPasswordFragment();
      fragment.mtype = PatternLockType.SETTING;
      result = fragment;
    }
    return result;
  }
  
  /**
   * Unknown or missing TYPE values fall through to MainFragment, which is how the first launch
   * from outside shows the list.
   */
  private void choosePasswordContent(Intent intent){
    String type = intent.getStringExtra("TYPE");
    Fragment result = null;
    if("NONE".equals(type)){
      result = createNoneFragm();
    }else if("DIGITAL".equals(type)){
      result = createDigitalFragm();
    }else if("PATTERN".equals(type)){
      result = createPatternFragm();
    }else{
      result = new MainFragment();
    }
    // Each fragment replaces whatever is in the content container and is tagged with its simple
    // class name.
    if(result != null){
      getSupportFragmentManager().beginTransaction().replace(com.calrenor.elegant.R.id.content, result,
          result.getClass().getSimpleName()).commit();
    }
    
  }
  
  /**
   * Asks for the current digital password and clears it once the view reports a match.
   */
  @SuppressLint("ValidFragment")
  public static class ClearPasswordFragment extends Fragment{
    private KeyguardViewPasswordSetting mContent;
    private TextView mCategory;
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      // Uses the same layout as DigitalPasswordFragment, and the config below decides whether the
      // view verifies or sets.
      View root = inflater.inflate(R.layout.keyguard_password_setting, container, false);
      return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The activity's findViewById finds the fragment's views only after they are in the
      // activity hierarchy, as they are by onActivityCreated.
      mCategory = (TextView)getActivity().findViewById(R.id.keyguard_password_title);
      mContent = (KeyguardViewPasswordSetting)getActivity().findViewById(R.id.keyguard_setting_password);
      // The title text is set but the view is then hidden, so only the password view is visible.
      mCategory.setText(R.string.keyguard_settings_clear_title);
      mCategory.setVisibility(View.GONE);
      mContent.setKeyguardPasswordConfig(new KeyguardPasswordConfig() {
        @Override
        public void onPasswordVerifySuccess() {
          // Result code 1 is set even when clearing fails, so MainFragment still runs its pending
          // step. It re-reads hasPassword and decides again from that.
          boolean success = KeyguardPasswordSetting.clearPassword(getActivity());
          if(success){
            Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_clear_pwd_success), Toast.LENGTH_SHORT).show();
          }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_clear_pwd_fail), Toast.LENGTH_SHORT).show();
          }
          getActivity().setResult(1);
          getActivity().finish();
        }
        @Override
        public void onCancelClick() {
          getActivity().finish();
        }
        @Override
        public boolean isPasswordSettingMode() {
          // Returning false puts the shared password view into verify mode rather than set mode.
          return false;
        }
      });
    }
  }
  
  /**
   * Sets a new digital password, and is reached only when no password is stored.
   */
  @SuppressLint("ValidFragment") 
  public static class DigitalPasswordFragment extends Fragment{
    private KeyguardViewPasswordSetting mContent;
    private TextView mCategory;
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.keyguard_password_setting, container, false);
      return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      mCategory = (TextView)getActivity().findViewById(R.id.keyguard_password_title);
      mContent = (KeyguardViewPasswordSetting)getActivity().findViewById(R.id.keyguard_setting_password);
      mCategory.setVisibility(View.GONE);
      mContent.setKeyguardPasswordConfig(new KeyguardPasswordConfig() {
        @Override
        public void onPasswordVerifySuccess() {
          // The entered string is taken from the view when it reports success. The type is saved
          // to DIGITAL whether or not the string was saved.
          boolean success = KeyguardPasswordSetting.savePassword(getActivity(), mContent.getPasswordString());
          KeyguardPasswordSetting.savePasswordType(getActivity(), PasswordType.DIGITAL);
          if(success){
            Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_set_pwd_success), Toast.LENGTH_SHORT).show();
          }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_set_pwd_fail), Toast.LENGTH_SHORT).show();
          }
          // No result code is set here, so the caller sees the default result and runs no pending
          // step.
          getActivity().finish();
        }
        @Override
        public void onCancelClick() {
          // The Cancel button steps back from a later input step to the first one, and only leaves
          // the screen from the first step.
          if(mContent.isFirstInputState()){
            getActivity().finish();
          }else{
            mContent.goToFirstInputState();
          }
        }
        @Override
        public boolean isPasswordSettingMode() {
          return true;
        }
      });
    }
  }
  
  /**
   * Hosts a pattern view that either records a new pattern or verifies and clears the stored one,
   * depending on mtype.
   */
  @SuppressLint("ValidFragment")
  public static class PatternPasswordFragment extends Fragment{
    private TextView mCancel;
    private View mRootView;
    /**
     * Must be assigned right after construction and before the transaction runs, because onCreate
     * reads it when it builds the view.
     */
    public PatternLockType mtype;
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The view is built in onCreate rather than onCreateView, so the callbacks below can refer
      // to it as a final local.
      final KeyguardPatternLockView patternLockView = (KeyguardPatternLockView) LayoutInflater
          .from(getActivity()).inflate(R.layout.keyguard_lock_pattern, null);
      patternLockView.setPatternLockType(PatternLockType.SETTING);
      mRootView = patternLockView;
      // This second call overrides the SETTING type set just above with the type that the activity
      // chose.
      patternLockView.setPatternLockType(mtype);
      
      mCancel = (TextView) mRootView.findViewById(R.id.tv_cancel);
      mCancel.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          getActivity().finish();
        }
      });
      
      // In SETTING mode a matching second drawing saves the pattern and closes the screen. A
      // mismatch only shows a toast and leaves the view for another try.
      patternLockView.setSettingsCallback(new SettingsCallback() {
        
        @Override
        public void settingsPasswordSuccess() {
          Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_set_pwd_success), Toast.LENGTH_SHORT).show();
          getActivity().finish();
        }
        @Override
        public void againPasswordUnEquale() {
          Toast.makeText(getActivity(), getResources().getString(R.string.privacy_waring_confirm_fail), Toast.LENGTH_LONG).show();
        }
      });
      
      patternLockView.setVerificationCallback(new VerificationCallback() {
        
        @Override
        public void VerifySuccess() {
          // Clearing the pattern returns result 1, which lets MainFragment go on to set a digital
          // password when that was pending.
          KeyguardPasswordSetting.clearPassword(getActivity());
          Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_clear_pattern_pwd_success), Toast.LENGTH_SHORT).show();
          getActivity().setResult(1);
          getActivity().finish();
        }
        
        @Override
        public void VerifyFail() {
          Toast.makeText(getActivity(), getResources().getString(R.string.keyguard_settings_clear_pattern_pwd_fail), Toast.LENGTH_SHORT).show();
          // A failed attempt clears the drawn pattern so the user can try again without leaving
          // the screen.
          patternLockView.reset();
        }
      });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      return mRootView;
    }
  }
  
  /**
   * Preference list with checkboxes for none, digital, pattern and emergency. The checkboxes act
   * as radio buttons whose state always comes from the stored password, never from the click.
   */
  public static class MainFragment extends PreferenceFragment{
    /**
     * The request codes double as values of PendingFlag. Because 0 is REQUEST_NONE, an unset flag
     * means nothing further to do.
     */
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_DIGT = 1;
    private static final int REQUEST_PATN = 2;
    private CheckBoxPreference mNone;
    private CheckBoxPreference mDigital;
    private CheckBoxPreference mPattern;
    private CheckBoxPreference mEmergency;
    /**
     * Cached by changeCheckBoxState. Each branch still re-reads KeyguardPasswordSetting directly.
     */
    private boolean mHasPassword = false;
    // Which password type to set up once the current one has been cleared
    private int PendingFlag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.keyguard_password_content);
      mNone = (CheckBoxPreference) findPreference("password_none");
      mDigital = (CheckBoxPreference) findPreference("password_number");
      mPattern = (CheckBoxPreference) findPreference("password_p");
      mEmergency = (CheckBoxPreference) findPreference("password_emergency");
      // Emergency type values match enum ordinals, so the stored int is passed straight into
      // setEmergencyText.
      setEmergencyText(getEmergencyType().value);
      changeCheckBoxState();
    }

    /**
     * Syncs the three checkboxes with stored state. With a password, None is unchecked and only
     * the matching type is checked. With none, only None is checked.
     */
    private void changeCheckBoxState() {
        mHasPassword = KeyguardPasswordSetting.hasPassword();
        if(mHasPassword){
          mNone.setChecked(false);
          PasswordType type = KeyguardPasswordSetting.getPasswordType();
          switch (type) {
          case DIGITAL:
            mDigital.setChecked(true);
            mPattern.setChecked(false);
            break;
          case PATTERN:
            mPattern.setChecked(true);
            mDigital.setChecked(false);
            break;
          default:
            break;
          }
        }else{
          mNone.setChecked(true);
          mDigital.setChecked(false);
          mPattern.setChecked(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.desktop_setting_list, container, false);
      return root;
    }
    
    /**
     * Does nothing when no password exists, because None is already the current state.
     */
    private void goToNone(Intent intent){
      if(KeyguardPasswordSetting.hasPassword()){
        intent.putExtra("TYPE", "NONE");
        startActivityForResult(intent, REQUEST_NONE);
        // REQUEST_NONE as the pending flag means the result handler stops after the clear.
        PendingFlag = REQUEST_NONE;
      }
    }
    /**
     * Tapping Digital while a digital password exists does nothing. With a pattern stored, the
     * pattern is verified and cleared first and digital is remembered as the next step.
     */
    private void goToDigital(Intent intent){
      if(KeyguardPasswordSetting.hasPassword()){
        PasswordType type = KeyguardPasswordSetting.getPasswordType();
        if(type == PasswordType.PATTERN){
          intent.putExtra("TYPE", "PATTERN");
          startActivityForResult(intent, REQUEST_PATN);
          PendingFlag = REQUEST_DIGT;
        }
      }else{
        // No password is stored, so the digit pad opens directly in setting mode.
        intent.putExtra("TYPE", "DIGITAL");
        startActivityForResult(intent, REQUEST_DIGT);
      }
    }
    
    /**
     * This mirrors goToDigital: a digital password is cleared first and pattern is pending.
     * Tapping Pattern while a pattern exists does nothing.
     */
    private void goToPattern(Intent intent){
      if(KeyguardPasswordSetting.hasPassword()){
        PasswordType type = KeyguardPasswordSetting.getPasswordType();
        if((type == PasswordType.DIGITAL)){
          intent.putExtra("TYPE", "DIGITAL");
          startActivityForResult(intent, REQUEST_DIGT);
          PendingFlag = REQUEST_PATN;
        }
      }else{
        intent.putExtra("TYPE", "PATTERN");
        startActivityForResult(intent, REQUEST_PATN);
      }
      
    }
    
    /**
     * A click on a CheckBoxPreference toggles it before this method runs. Calling
     * changeCheckBoxState afterwards restores the boxes from stored state, and the launched screen
     * has not changed anything yet at that point.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
        Preference preference) {
      Intent intent = new Intent(getActivity(), KeyguardSettingPasswordActivity.class);
        if (mNone.getKey().equals(preference.getKey()))
          goToNone(intent);
        else if (mDigital.getKey().equals(preference.getKey()))
          goToDigital(intent);
        else if (mPattern.getKey().equals(preference.getKey()))
          goToPattern(intent);
        else if(mEmergency.getKey().equals(preference.getKey())){
          showEmergencySettings();
        }
      changeCheckBoxState();
      return true;
    }
    
    /**
     * Results arrive here because the requests were started from this fragment. Only result code
     * 1, set by a successful clear, continues to a pending set step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.d("KeyguardSetting", "onActivityResult");
      if(resultCode == 1){
        Intent intent = new Intent(getActivity(), KeyguardSettingPasswordActivity.class);
        switch (PendingFlag) {
        // For example, tapping Pattern with a digital password stored sets PendingFlag to
        // REQUEST_PATN. The clear screen returns 1, and goToPattern now finds no password, so it
        // launches TYPE PATTERN in SETTING mode.
        case REQUEST_NONE:
          break;
        case REQUEST_DIGT:
          goToDigital(intent);
          break;
        case REQUEST_PATN:
          goToPattern(intent);
          break;

        default:
          break;
        }
      }
      changeCheckBoxState();
    }
    
    /**
     * List index 0 maps to NO_EMERGENCY and index 1 to HOLD_BACK_KEY_TEN_SEC. The choice is saved
     * and then shown as the summary.
     */
    private DialogInterface.OnClickListener singleChoiseListener = new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch(which){
            case 0:
              saveEmergencySettings(KeyguardEmergencyType.NO_EMERGENCY.value);
              setEmergencyText(KeyguardEmergencyType.NO_EMERGENCY.value);
              break;
            case 1:
              saveEmergencySettings(KeyguardEmergencyType.HOLD_BACK_KEY_TEN_SEC.value);
              setEmergencyText(KeyguardEmergencyType.HOLD_BACK_KEY_TEN_SEC.value);
              break;
            default: break;
        }
      }
    };
    /**
     * Opens a single-choice dialog with the current type preselected. Cancel only dismisses it.
     */
    public void showEmergencySettings(){
      new CustomAlertDialog.Builder(getActivity())
      .setTitle(R.string.keyguard_settings_emergency_type)
      .setSingleChoiceItems(R.array.keyguard_emergency_settings, getCurrentEmergencyType(), singleChoiseListener)
      .setNegativeButton(R.string.cancel_action, null)
      .show();
    }
    
    // The choice list has no entry for NONE, so indices are shifted by one
    private int getCurrentEmergencyType(){
      int currentEmergencyType = getEmergencyType().value;
      // For example, a stored value of 2 (HOLD_BACK_KEY_TEN_SEC) preselects item 1, and a stored 1
      // preselects item 0.
      return currentEmergencyType-1;
    }
    
    private void saveEmergencySettings(int emergencyType){
      BasePreference bp = BasePreference.getInstance();
      bp.setKeyguardEmergencyType(emergencyType);
    }
    
    /**
     * Indexes values() by the stored int, which works because each value equals its ordinal. NONE
     * leaves the summary unchanged.
     */
    private void setEmergencyText(int emergencyTypeValue){
      switch(KeyguardEmergencyType.values()[emergencyTypeValue]){
        case NO_EMERGENCY:
          mEmergency.setSummary(R.string.keyguard_settings_emergency_tpye_none);
          break;
        case HOLD_BACK_KEY_TEN_SEC:
          mEmergency.setSummary(R.string.keyguard_settings_emergency_tpye_hold);
          break;
        default:
          break;
       }
    }
    
  }

  /**
   * Converts the stored int back to the enum by ordinal, so the stored value must be 0, 1 or 2.
   */
  public static KeyguardEmergencyType getEmergencyType(){
    BasePreference pref = BasePreference.getInstance();
    int type = pref.getKeyguardEmergencyType();
    return KeyguardEmergencyType.values()[type];
  }
  
  public static enum KeyguardEmergencyType{
    /**
     * The values are written to preferences and used as array indices, so they must stay equal to
     * the declaration order.
     */
    NONE(0), NO_EMERGENCY(1) , HOLD_BACK_KEY_TEN_SEC(2) ;
    private int value;
    private KeyguardEmergencyType(int value){
      this.value = value;
    }
  }
  
  /**
   * Replaces the content fragment in the same way as choosePasswordContent, using the same
   * simple-class-name tag.
   */
  public void switchFragment(Fragment fragment){
    getSupportFragmentManager().beginTransaction().replace(com.calrenor.elegant.R.id.content, fragment,
        fragment.getClass().getSimpleName()).commit();
  }
  
}
