/*
 * Plays an advert video from a URL and credits the task through GoldApi.doneTask once playback
 * reaches its end without a player error. launch packs the URL, advert id, prize and task text
 * into extras, and onCreate reads them back. An empty URL closes the screen; otherwise onCreate
 * sets the listeners. Playback starts in onPrepared, which also hides the progress overlay.
 * Tapping the video toggles pause and play. The error and completion listeners share the error
 * field.
 */
package com.calrenor.goldlib.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldApi;
import com.calrenor.goldlib.widget.CustomVideoView;

public class VideoAdvertActivity extends BaseActivity implements View.OnClickListener {

  private CustomVideoView video1;
  private String mVideoUrl;
  private TextView mTaskDescriptionTV;
  MediaController mediaco;

  private long adId;
  private float prize;
  /**
   * Set to 1 by the error listener and not cleared until onDestroy, so one error blocks the reward
   * for the rest of this screen's life.
   */
  int error = 0;
  RelativeLayout progress;

  /**
   * The extra keys written here must match the ones onCreate reads.
   */
  public static void launch(Context context, String videoUrl, long adId,
      float prize, String taskDesc) {
    Intent i = new Intent(context, VideoAdvertActivity.class);
    i.putExtra("videoUrl", videoUrl);
    i.putExtra("adId", adId);
    i.putExtra("prize", prize);
    i.putExtra("taskDesc", taskDesc);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_videoadvert);
    findViewById(R.id.header_left).setOnClickListener(this);
    ((TextView) findViewById(R.id.header_title)).setText(R.string.title_video);


    video1 = (CustomVideoView) findViewById(R.id.video1);
    mTaskDescriptionTV = (TextView) findViewById(R.id.video_taskDescription);

    Intent i = getIntent();

    mVideoUrl = i.getStringExtra("videoUrl");
    // Missing extras fall back to 0 for both the advert id and the prize.
    adId = i.getLongExtra("adId", 0);
    prize = i.getFloatExtra("prize", 0);
    String taskDescrition = i.getStringExtra("taskDesc");
    mTaskDescriptionTV.setText(taskDescrition);

    progress= (RelativeLayout) findViewById(R.id.progress_is);

    mediaco = new MediaController(this);
    // A null or empty URL closes the screen before any player listener is attached.
    if (TextUtils.isEmpty(mVideoUrl)) {
      finish();
    } else {
      video1.setVideoURI(Uri.parse(mVideoUrl));
      video1.requestFocus();
      video1.setOnErrorListener(new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          error = 1;

          // Returning false leaves the error unhandled, and MediaPlayer then calls the completion
          // listener. That is why the completion listener checks this flag.
          return false;
        }
      });
      video1.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (video1.isPlaying()) {
            video1.pause();
          } else {
            video1.start();
          }
        }

      });
      video1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
          // reward only when playback finished without error
          if (error == 0) {
            GoldApi.doneTask(VideoAdvertActivity.this, adId, prize, Constants.INCOME_TYPE_VIDEO, "");
            Toast.makeText(VideoAdvertActivity.this,getString(R.string.video_complete),Toast.LENGTH_SHORT).show();
          }
        }
      });
      video1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
          // Playback starts only after preparation, and the loading overlay is hidden at the same
          // moment.
          video1.start();
          progress.setVisibility(View.GONE);
        }
      });

    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.header_left) {
      finish();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops and releases the player whenever the screen leaves the foreground.
    video1.stopPlayback();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    error = 0;
  }

}
