/*
 * Runs a sleep timer that pauses playback when it ends. The remaining time lives in selectedTime
 * as seconds, while the SeekArc works in whole minutes; the toggle button and the end of an arc
 * drag both start a CountDownTimer. That timer broadcasts "ACTION_TIMER" once a second with the
 * seconds left, and onTimerTick redraws from the same "progress" extra. The timer is static, so it
 * keeps running when this fragment's view is rebuilt, and it is cancelled and nulled before any
 * replacement starts. On finish it broadcasts 0 and stopPlayback resets MusicService's shared
 * media player, and the last chosen time is kept in SharedPreferences as "last_count".
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

public class SleepTimerFragment extends Fragment {

    private final int defaultMinutes = 120;
    private final String tag = "BottomFive";
    private final String prefsName = "@@SHARED%%";
    private TextView timeText;
    ImageButton toggleButton;
    SeekArc seekArc;
    View.OnClickListener toggleListener;
    private ImageView fuelMeter;
    /**
     * Seconds, not minutes: it is loaded from "last_count", replaced by every tick, and multiplied
     * by 1000 when the toggle starts a timer.
     */
    private int selectedTime = 0;
    /**
     * Tracks whether the controls are drawn switched on; it is not a test of whether
     * countDownTimer is running.
     */
    private boolean timerActive = false;
    private MainActivity activity;
    private SharedPreferences prefs;
    /**
     * Static, so it outlives this fragment and its view; null means no timer is running, which the
     * start checks below rely on.
     */
    static CountDownTimer countDownTimer;

    TimerIconListener timerListener;

    private void stopPlayback()
    {
        // Playback that is already paused or stopped is left alone, so a timer finishing with
        // nothing playing changes nothing.
        if (MusicService.playbackState.equals(MusicService.PlaybackState.play))
        {
            // The position is saved before reset, because reset discards the player's state and
            // the later resume needs it.
            MusicService.pausedPosition = MusicService.mediaPlayer.getCurrentPosition();

            if (MusicService.mediaPlayer != null) {
                MusicService.mediaPlayer.reset();
            }
            MusicService.playbackState = MusicService.PlaybackState.pause;
            // durationText is refreshed only when currentIndex lies inside the song list.
            if (AppState.songs.size() > MusicService.currentIndex) {
                AppState.durationText = MusicService.formatDuration(AppState.songs.get(MusicService.currentIndex).getDuration());
            }
            MusicService.playbackMode = MusicService.PlaybackMode.userChoice;
            AppState.playing = false;
            MusicService.closeRequested = true;

            AppState.playerController.refreshViews();
        }
    }

    /**
     * Seconds are split into minutes and seconds, each padded to two digits below 10; for example
     * 65 gives "01:05" and 1325 gives "22:05". The arc gets only whole minutes, so 7200 puts it at
     * 120 and shows "120:00".
     */
    private void showTime(int seconds) {
        int minutes = seconds / 60;
        int sec = seconds % 60;
        seekArc.setProgress(minutes);
        if (minutes < 10 && sec < 10) {
            timeText.setText("0" + minutes + ":0" + sec);
        } else if (minutes < 10) {
            timeText.setText("0" + minutes + ":" + sec);
        } else if (sec < 10) {
            timeText.setText(minutes + ":0" + sec);
        } else
            timeText.setText(minutes + ":" + sec);
    }

        /**
         * Reads remaining seconds from the timer broadcast, defaulting to 0 when the extra is
         * missing. The first tick after the view is drawn switches the controls on without
         * touching countDownTimer.
         */
        public void onTimerTick(Intent intent) {
            selectedTime = intent.getIntExtra("progress", 0);
            if (!timerActive) {
                toggleButton.setBackgroundResource(R.drawable.lthr_timer_on);
                fuelMeter.setImageResource(R.drawable.fuel_meter);
                timerActive = true;
                seekArc.setEnabled(true);
                seekArc.setProgressColor(Color.parseColor("#fbb917"));
                timeText.setEnabled(true);
            }
            showTime(selectedTime);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        activity = (MainActivity) context;
        timerListener = (TimerIconListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_sleep_timer, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Defaults to 1200 seconds, shown as "20:00", when no time has been saved.
        selectedTime = prefs.getInt("last_count", 1200);
        seekArc = (SeekArc) view.findViewById(R.id.seekArc);
        timeText = (TextView) view.findViewById(R.id.progress);
        toggleButton = (ImageButton) view.findViewById(R.id.cd_switch);
        fuelMeter = (ImageView) view.findViewById(R.id.fuel_meter);
        // The page is drawn switched off, so a running timer's next tick switches it on.
        timerActive = false;
        seekArc.setEnabled(false);
        seekArc.setProgressColor(getResources().getColor(R.color.colorDeactivated));
        showTime(selectedTime);
        toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips first, and the branch below then acts on the new value.
                timerActive = !timerActive;
                if (timerActive)
                {
                    toggleButton.setBackgroundResource(R.drawable.lthr_timer_on);
                    fuelMeter.setImageResource(R.drawable.fuel_meter);
                    timeText.setEnabled(true);
                    seekArc.setProgressColor(Color.parseColor("#fbb917"));
                    seekArc.setEnabled(true);

                    // A timer still running from before the view was rebuilt is kept rather than
                    // replaced, and a saved time of 0 starts nothing. For 1200 seconds the
                    // countdown is 1,200,000 ms, ticking every 1000 ms.
                    if ((countDownTimer == null) && (selectedTime > 0))
                    {
                        countDownTimer = new CountDownTimer(selectedTime * 1000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Remaining milliseconds are truncated to whole seconds, so
                                // 1,199,400 ms is sent as 1199.
                                activity.sendBroadcast(new Intent("ACTION_TIMER").putExtra("progress", (int) (millisUntilFinished/1000)));
                                Log.d("progress", " progress : " + (int) (millisUntilFinished/1000));
                            }
                                public void onFinish() {
                                activity.sendBroadcast(new Intent("ACTION_TIMER").putExtra("progress", 0));
                                // Saving 0 means a later view loads 0, so the selectedTime > 0
                                // check stops the toggle from restarting a finished timer.
                                prefs.edit().putInt("last_count", 0).apply();
                                stopPlayback();
                            }
                        }.start();
                    }
                }
                else
                {
                    toggleButton.setBackgroundResource(R.drawable.lthr_timer_off);
                    fuelMeter.setImageResource(R.drawable.fuel_meter_off);
                    timeText.setEnabled(false);
                    seekArc.setProgressColor(getResources().getColor(R.color.colorDeactivated));
                    seekArc.setEnabled(false);
                    // The seconds left at the moment of switching off are saved, so a rebuilt view
                    // shows and restarts from that time.
                    prefs.edit().putInt("last_count", selectedTime).apply();

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        // Nulling the field lets the next switch-on pass the null check and start
                        // a new timer.
                        countDownTimer = null;
                    }
                }
            }
        };
        toggleButton.setOnClickListener(toggleListener);
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc)
            {
                // The running timer is stopped as soon as a drag begins, so its ticks don't move
                // the arc under the user's finger.
                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // While dragging, only whole minutes are shown with ":00"; for example 7 becomes
                // "07:00".
                if (seekArc.getProgress() < 10){
                    timeText.setText("0"+seekArc.getProgress()+ ":00");
                }else
                    timeText.setText(seekArc.getProgress()+ ":00");
            }
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                final int progress = seekArc.getProgress();
                Log.d(tag, "onStopTrackingTouch " + progress);
                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                    // The arc's minutes become milliseconds, so 30 gives 1,800,000. This starts
                    // whether or not the toggle is on, and a value of 0 makes CountDownTimer
                    // finish at once, which pauses playback.
                    countDownTimer = new CountDownTimer(progress*60*1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            activity.sendBroadcast(new Intent("ACTION_TIMER").putExtra("progress", (int) (millisUntilFinished/1000)));
                            Log.d("progress", " progress : " + (int) (millisUntilFinished/1000));
                        }
                        // Unlike the toggle's timer, finishing here leaves "last_count" as it was.
                        public void onFinish() {
                            activity.sendBroadcast(new Intent("ACTION_TIMER").putExtra("progress", 0));
                            stopPlayback();
                        }
                    }.start();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Showing this tab sets selectedTab fifth and queueLimit 1. Icons are updated only for
        // theme 0.
        if (visible)
        {
            MusicService.selectedTab = MusicService.TabPage.fifth;
            if (MusicService.queueLimit != 1)
                MusicService.queueLimit = 1;

            // The hint can arrive before onAttach has set the listener, so the icon update is
            // skipped until then.
            if (timerListener != null)
            {
                if (AppState.themeIndex == 0)
                    timerListener.updateIcons(R.drawable.lthr_effect, R.drawable.lthr_equalizer, R.drawable.lthr_preset, R.drawable.lthr_theme, R.drawable.lthr_timer_selected);
                else if (AppState.themeIndex == 1)
                {
                }
            }

        }
    }

    interface TimerIconListener
    {
        void updateIcons(int effect, int equalizer, int preset, int theme, int timer);
    }
}
