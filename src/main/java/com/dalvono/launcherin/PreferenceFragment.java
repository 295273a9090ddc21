/*
 * Hosts a framework preference screen in a support Fragment by driving a PreferenceManager through
 * reflection: its constructor and several methods are reached with getDeclaredConstructor or
 * getDeclaredMethod plus setAccessible. onCreate builds the manager and registers this fragment as
 * its click listener, and onCreateView supplies a bare ListView. The screen is bound to that list
 * only once both exist. A screen set before onActivityCreated only raises mHavePrefs, which
 * onActivityCreated acts on; a later one posts a bind to the main-thread handler. Stop, destroy
 * and activity results are forwarded to the manager.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows a preference screen, as android.preference.PreferenceFragment
 * does for framework fragments. The view that onCreateView returns must hold a ListView with the
 * id android.R.id.list; preference clicks reach {@link #onPreferenceTreeClick}. The parts of
 * PreferenceManager this needs are not public, so they are called by reflection.
 */
public class PreferenceFragment extends Fragment implements PreferenceManager.OnPreferenceTreeClickListener {

    private static final int FIRST_REQUEST_CODE = 100;
    private static final int MSG_BIND_PREFERENCES = 1;

    private PreferenceManager mPreferenceManager;
    /**
     * mHavePrefs records that a screen has been set; mInitDone records that onActivityCreated has
     * run, after which binds go through the handler.
     */
    private boolean mHavePrefs;
    private boolean mInitDone;

    /**
     * Uses the main looper, so posted binds touch the ListView on the UI thread; hasMessages lets
     * repeated sets collapse into one bind.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BIND_PREFERENCES) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The constructor takes (Activity, int). Any failure from lookup to invocation is
            // rethrown as IllegalStateException, so the fragment cannot finish onCreate without a
            // manager.
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
            invoke("setOnPreferenceTreeClickListener", new Class<?>[] { PreferenceManager.OnPreferenceTreeClickListener.class }, this);
        } catch (Exception e) {
            throw new IllegalStateException("no PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, not inflated; the id android.R.id.list is what getListView looks up.
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds a screen that was set before the view existed; from here on mInitDone makes
        // setPreferenceScreen post the bind instead.
        if (mHavePrefs) {
            bindPreferences();
        }
        mInitDone = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwarded after super, like the other lifecycle dispatches.
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending bind before the view goes away.
        mHandler.removeMessages(MSG_BIND_PREFERENCES);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        invoke("dispatchActivityResult", new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        // setPreferences reports whether the screen changed; a null result counts as unchanged,
        // and a null screen never schedules a bind.
        Boolean changed = (Boolean) invoke("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen);
        if (changed != null && changed && screen != null) {
            mHavePrefs = true;
            // At most one bind message is queued at a time, and none before onActivityCreated.
            if (mInitDone && !mHandler.hasMessages(MSG_BIND_PREFERENCES)) {
                mHandler.sendEmptyMessage(MSG_BIND_PREFERENCES);
            }
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        // The current screen, null the first time, is passed as the root so another resource
        // inflates into it; the result goes through setPreferenceScreen so it gets bound.
        setPreferenceScreen(mPreferenceManager.inflateFromResource(getActivity(), preferencesResId,
                getPreferenceScreen()));
    }

    public Preference findPreference(CharSequence key) {
        // Null until onCreate has built the manager.
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    /**
     * Called when a preference of the screen is clicked; true when it was handled.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    public ListView getListView() {
        View root = getView();
        // Null before onCreateView and after the view is destroyed.
        return root == null ? null : (ListView) root.findViewById(android.R.id.list);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        ListView list = getListView();
        // If either is missing the screen stays unbound until onActivityCreated or a later set
        // binds it.
        if (screen != null && list != null) {
            screen.bind(list);
        }
    }

    /**
     * Looks the method up on PreferenceManager by its exact parameter types on every call; any
     * lookup, access or invocation exception becomes IllegalStateException naming the method.
     */
    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(mPreferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException("PreferenceManager." + name, e);
        }
    }
}
