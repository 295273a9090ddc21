/*
 * Pattern keyguard page whose behavior depends on a PatternLockType chosen by the host. In SETTING
 * it asks for the pattern twice and saves it once both entries match; in LOCK it checks the drawn
 * pattern against the stored one and either unlocks or shakes the tip; in VERIFICATION it only
 * reports the result to a VerificationCallback. setListener attaches the matching listener to the
 * child pattern view and runs both after inflation and on each type change, so setPatternLockType
 * may come before or after inflation.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.TextView;

import com.dalvono.cma.keyguard.IKeyguardUnlock;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;
import com.dalvono.launcherin.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class KeyguardPatternLockView extends KeyguardViewPasswordFrame {

    private KeyguardViewRoot mCallback;

    /**
     * First pattern entered in SETTING mode: null until the first entry, and cleared again on a
     * mismatch so that the next entry restarts the two-step flow.
     */
    private String mPassword;
    private TextView mTvTip;
    private KeyguardViewPasswordPatternView mPatternView;

    private static final float SVALUE = 60.0f;
    /**
     * Shake keyframes for the tip's translationX, alternating between offsets of minus and plus 60
     * pixels around 0 and played over DURATION by showHeaderWrongAnim.
     */
    private float[] mShakeValues = new float[] { -SVALUE, 0, SVALUE, 0, -SVALUE, 0, SVALUE,
            0, -SVALUE, 0, SVALUE, 0 };
    private static final long DURATION = 300;

    public enum PatternLockType {
        NONE(0), SETTING(1), LOCK(2), VERIFICATION(3);
        private int value;

        PatternLockType(int value) {
            this.value = value;
        }

    }

    private PatternLockType mtype;

    public void setPatternLockType(PatternLockType t) {
        mtype = t;
        setListener();
    }

    public PatternLockType getPatternLockType() {
        return mtype;
    }

    private SettingsCallback mSettingsCallback;

    /**
     * Host hooks for SETTING mode: settingsPasswordSuccess fires after both entries match and are
     * saved, and againPasswordUnEquale fires when the second entry differs.
     */
    public interface SettingsCallback {
        void settingsPasswordSuccess();

        void againPasswordUnEquale();
    }

    public void setSettingsCallback(SettingsCallback sc) {
        mSettingsCallback = sc;
    }

    private VerificationCallback mVerificationCallback;

    /**
     * Used only in VERIFICATION mode; unlike LOCK, success does not unlock and failure shows no
     * feedback from this view.
     */
    public interface VerificationCallback {
        void VerifySuccess();

        void VerifyFail();
    }

    public void setVerificationCallback(VerificationCallback sc) {
        mVerificationCallback = sc;
    }

    public KeyguardPatternLockView(Context context) {
        super(context);
    }

    public KeyguardPatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        mPatternView = (KeyguardViewPasswordPatternView) findViewById(R.id.patternView);
        mTvTip = (TextView) findViewById(R.id.tv_tip);

        setListener();
    }

    /**
     * Does nothing until inflation has found the pattern view; NONE matches no branch and leaves
     * the pattern view's listener unchanged.
     */
    private void setListener() {
        if (mPatternView != null) {
            if (mtype == PatternLockType.SETTING) {
                mPatternView.setOnCompleteListener(completeListenerForSetting);
            } else if (mtype == PatternLockType.LOCK) {
                mPatternView.setOnCompleteListener(completeListenerForLock);
            } else if (mtype == PatternLockType.VERIFICATION) {
                mPatternView.setOnCompleteListener(completeListenerForVerify);
            }
        }
    }

    public void setKeyguardUnlock(KeyguardViewRoot callback) {
        mCallback = callback;
    }

    /**
     * Unlike the digit view, this also resets the pattern and the tip, even when the parent is not
     * a ViewPager.
     */
    public void goToNextScreen() {
        ViewParent parent = getParent();
        if (parent instanceof ViewPager) {
            ((ViewPager) parent).setCurrentItem(1, true);
        }
        reset();
    }

    /**
     * 解锁
     */
    private void goToUnlock() {
        // Needs setKeyguardUnlock first; the unlock call is posted 150 ms later instead of running
        // inside the completion callback.
        if (mCallback != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
                }
            }, 150);
        }
    }

    @Override
    void onPasswordVerifySuccess() {
        goToUnlock();
    }

    @Override
    void onCancelClick() {
        resetByScroll();
        goToNextScreen();
    }

    @Override
    boolean isPasswordSettingMode() {
        return false;
    }

    /**
     * Clears the drawn pattern and restores the default tip, but leaves mPassword alone, so a
     * half-finished SETTING entry survives a reset.
     */
    public  void reset() {
        if (mPatternView != null) {
            mPatternView.reset();
        }
        if (mTvTip != null) {
            mTvTip.setText(getResources().getString(R.string.keyguard_pattern_view_tip));
        }
    }

    private KeyguardViewPasswordPatternView.OnCompleteListener completeListenerForVerify = new KeyguardViewPasswordPatternView.OnCompleteListener() {

        @Override
        public void onComplete(String pwd) {
            // An empty pattern is ignored entirely and neither callback fires.
            if (!TextUtils.isEmpty(pwd)) {
                boolean isMatch = KeyguardPasswordSetting.verifyPassword(getContext(), pwd);
                if (isMatch) {
                    if (mVerificationCallback != null) {
                        mVerificationCallback.VerifySuccess();
                    }
                } else {
                    if (mVerificationCallback != null) {
                        mVerificationCallback.VerifyFail();
                    }
                }
            }
        }
    };

    private KeyguardViewPasswordPatternView.OnCompleteListener completeListenerForSetting = new KeyguardViewPasswordPatternView.OnCompleteListener() {

        @Override
        public void onComplete(String password) {
            if (!TextUtils.isEmpty(password)) {
                // On the first entry the pattern is stored and the user is asked to draw it again;
                // on the second entry it is compared with the stored one.
                if (TextUtils.isEmpty(mPassword)) {
                    mPassword = password;
                    mTvTip.setText(getResources().getString(
                            R.string.keyguard_pattern_view_ag));
                    mPatternView.reset();
                } else {
                    // On a match the password type is saved before the password itself, and only
                    // then is the host told.
                    if (mPassword.equals(password)) {
                        KeyguardPasswordSetting.savePasswordType(getContext(),
                                KeyguardPasswordSetting.PasswordType.PATTERN);
                        KeyguardPasswordSetting.savePassword(getContext(), password);
                        if (mSettingsCallback != null) {
                            mSettingsCallback.settingsPasswordSuccess();
                        }
                    } else {
                        // A mismatch discards the first entry, so the user must draw the pattern
                        // twice again from the start.
                        mPassword = null;
                        pwdError();
                        mTvTip.setText(getResources().getString(R.string.keyguard_pattern_view_tip));
                        if (mSettingsCallback != null) {
                            mSettingsCallback.againPasswordUnEquale();
                        }
                    }
                }
            }
        }
    };

    private KeyguardViewPasswordPatternView.OnCompleteListener completeListenerForLock = new KeyguardViewPasswordPatternView.OnCompleteListener() {

        @Override
        public void onComplete(String pwd) {
            if (!TextUtils.isEmpty(pwd)) {
                boolean isMatch = KeyguardPasswordSetting.verifyPassword(getContext(), pwd);
                if (isMatch) {
                    onPasswordVerifySuccess();
                } else {
                    // On failure the pattern is reset and the tip shakes, but the view stays on
                    // this page.
                    pwdError();
                }
            }
        }
    };


    private void pwdError() {
        mPatternView.reset();
        showHeaderWrongAnim();
    }

    private void showHeaderWrongAnim() {
        if (mTvTip != null) {
            ObjectAnimator oa = ObjectAnimator.ofFloat(mTvTip,
                    "translationX", mShakeValues);
            oa.setDuration(DURATION);
            oa.start();
        }
    }
}
