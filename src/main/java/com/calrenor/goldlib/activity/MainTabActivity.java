/*
 * The app's main screen is a ViewPager of tabs from TabPagerAdapter, kept in sync with a
 * TabIndicator. On creation it registers in the shared `list`, applies the "action" extra to
 * choose a tab, and either opens LoginActivity (no logged-in user) or starts a version check. In
 * both cases it then starts RecommendService and configures AdColony. Later intents that reach
 * this instance go through onNewIntent to the same tab selection. Pause and resume are forwarded
 * to the Umeng analytics agent and AdColony.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.adapter.TabPagerAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.service.RecommendService;
import com.calrenor.goldlib.upgrade.CheckVersionTask;
import com.calrenor.goldlib.widget.TabIndicator;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the values of the "action" intent extra. dealIntent turns ACTION_TASK into page
     * index 1 and ACTION_PRODUCT into page index 2, while ACTION_NONE leaves the pager where it
     * is.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_TASK = 1;
    public static final int ACTION_PRODUCT = 2;

    private TabIndicator lineTabIndicator;
    private ViewPager viewPager;

    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_maintab);
        // The activity registers itself so LoginActivity can finish it when the user backs out of
        // login. onDestroy removes it again.
        list.add(this);
        findViews();
        // dealIntent calls viewPager.setCurrentItem, so it must run after findViews has assigned
        // viewPager.
        dealIntent(getIntent());
        // A user id of -1 means no one is logged in. The login screen opens on top of this one,
        // and a successful login returns here through FLAG_ACTIVITY_CLEAR_TOP. The version check
        // runs only when a user is already logged in.
        if (GoldLibrary.getInstance().getLoginUserId() == -1L) {
            // we need to login
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // check version update
            CheckVersionTask checkVersionTask = new CheckVersionTask(this, true);
            checkVersionTask.execute();
        }

        // start recommend service
        Intent intent = new Intent(this, RecommendService.class);
        // The service is started on every creation, whether or not a user is logged in.
        startService(intent);

        AdColony.configure(this, "version:2.3.2,store:google", APP_ID,
                ZONE_ID);
        AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
            }
        });

        AdColony.addV4VCListener(new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
            }
        });
    }

    private void dealIntent(Intent intent) {
        // deal the intent
        int action = intent.getIntExtra("action", ACTION_NONE);
        // Any action value other than the three constants matches no case and leaves the current
        // page unchanged.
        switch (action) {
            case ACTION_NONE:
                break;
            case ACTION_TASK:
                viewPager.setCurrentItem(1);
                break;
            case ACTION_PRODUCT:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    private void findViews() {
        // the header: back leaves the box, the settings button opens its settings
        findViewById(R.id.header_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.earn_center_name_text);
        View settings = findViewById(R.id.header_right);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(this);
        lineTabIndicator = (TabIndicator) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
        // An offscreen limit of 4 keeps up to four pages on each side of the current one alive, so
        // the tab fragments are not torn down while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        lineTabIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            finish();
        } else if (v.getId() == R.id.header_right) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    /**
     * This lets code holding this activity switch tabs directly. The position is the pager index,
     * using the same numbering as dealIntent.
     */
    public void gotoTab(int position) {
        viewPager.setCurrentItem(position);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AdColony.resume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AdColony.pause();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance receives a new intent, its "action" extra is applied here.
        // getIntent() still returns the first intent, because setIntent is not called.
        dealIntent(intent);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the list.add in onCreate, so the shared list no longer holds a destroyed
        // activity.
        list.remove(this);
    }

}
