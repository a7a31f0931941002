/*
 * Drives a panel of rotary knobs that control playback: music-stream volume, left/right balance
 * with a mono toggle, and two equalizer bands. Each knob is backed by a pair of CircularSeekBars
 * that mirror each other. A user drag writes the new value into shared static state on
 * MusicService and AppState, applies it to the AudioManager, MediaPlayer or Equalizer, and rotates
 * the knob image to match. onCreateView reads that shared state back so the knobs show the current
 * settings, and it registers a broadcast receiver that resets the volume knob. The host activity
 * must implement IconCallback and be a MainActivity, which uses this fragment as its volume
 * controller through onPosition.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Also serves as the PositionListener that MainActivity calls through its volumeController field
 * to step the volume up or down.
 */
public class EqualizerFragment extends Fragment implements PositionListener {

    /**
     * Host activity, captured in onAttach and used to hand this fragment to MainActivity.
     */
    Context context;

    ImageView volumeImage;
    ImageView virtuImage;
    ImageView balanceImage;
    ImageView bassImage;
    ImageView monoButton;
    ImageView balanceBaseImage;
    ImageView volumeBaseImage;
    ImageView virtuBaseImage;
    ImageView bassBaseImage;

    CircularSeekBar balanceSeekBar;
    CircularSeekBar balanceSeekBar2;
    CircularSeekBar bassSeekBar;
    CircularSeekBar bassSeekBar2;
    CircularSeekBar volumeSeekBar;
    CircularSeekBar volumeSeekBar2;
    CircularSeekBar virtuSeekBar;
    CircularSeekBar virtuSeekBar2;
    /**
     * Host activity seen as IconCallback; it stays null until onAttach runs, which is why
     * setUserVisibleHint checks it.
     */
    IconCallback callback;
    /**
     * Only ever set to true, and only inside warnIfNoHeadset. Once any audio route has been seen,
     * later calls no longer show the toast while this instance lives.
     */
    boolean headsetConnected = false;

    /**
     * Registered twice in onCreateView, once for each action. Both actions move the two volume
     * bars and the knob image, but they do not call setStreamVolume.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action "Hello" moves both volume bars to a fixed 15, and "Hello1" restores
            // AppState.savedVolumeLevel, which the volume bars record on release when volumeLinked
            // is 1.
            if (intent.getAction().equals("Hello")) {
                volumeSeekBar.setProgress(15);
                volumeSeekBar2.setProgress(15);
                rotateVolumeKnob();

            } else if (intent.getAction().equals("Hello1")) {
                volumeSeekBar.setProgress(AppState.savedVolumeLevel);
                volumeSeekBar2.setProgress(AppState.savedVolumeLevel);
                rotateVolumeKnob();
            }
        }
    };

    /**
     * Maps MusicService.savedVolume to a knob angle of 135 + 18 degrees per step, so a volume of 5
     * gives 225 degrees. It reads savedVolume, not the bar's progress, so callers must update
     * savedVolume first.
     */
    private void rotateVolumeKnob() {

        // View.setRotation exists only from API 11. Older devices fake it with a 100 ms
        // RotateAnimation from the last stored angle, held by fillAfter, and the new angle is
        // saved so the next animation starts where this one stopped.
        if (Build.VERSION.SDK_INT < 11) {
            float angle = 135 + (MusicService.savedVolume * 18);
            // The pivot is half the layout width and height, taken as absolute pixels, which puts
            // it at the view's centre.
            RotateAnimation animation = new RotateAnimation(AppState.volumeAngle, angle, volumeImage.getLayoutParams().width / 2, volumeImage.getLayoutParams().height / 2);
            animation.setDuration(100);
            animation.setFillAfter(true);
            volumeImage.startAnimation(animation);
            AppState.volumeAngle = angle;
        } else {
            volumeImage.setRotation(135 + (MusicService.savedVolume * 18));
        }

    }

    /**
     * Balance progress runs 0 to 500 with 250 as centre, and 0.54 degrees per unit spreads that
     * over 270 degrees. For example, 250 gives 135 + 135 = 270 degrees and 500 gives 405.
     */
    private void rotateBalanceKnob() {

        if (Build.VERSION.SDK_INT < 11) {
            float angle = (float) (MusicService.balanceProgress * .54) + 135;
            RotateAnimation animation = new RotateAnimation(AppState.balanceAngle, angle, balanceImage.getLayoutParams().width / 2, balanceImage.getLayoutParams().height / 2);
            animation.setDuration(100);
            animation.setFillAfter(true);
            balanceImage.startAnimation(animation);
            AppState.balanceAngle = angle;
        } else {
            balanceImage.setRotation((float) (MusicService.balanceProgress * .54) + 135);
        }
    }

    /**
     * Virtualizer progress is capped at 1500 in onCreateView, and 0.18 degrees per unit gives the
     * same 270-degree sweep: 1500 × 0.18 + 135 = 405. Each call also sets AppState.selectedSection
     * to 5.
     */
    private void rotateVirtuKnob() {

        AppState.selectedSection = 5;

        if (Build.VERSION.SDK_INT < 11) {
            float angle = (float) (MusicService.virtuProgress * .18) + 135;
            RotateAnimation animation = new RotateAnimation(AppState.virtuAngle, angle, virtuImage.getLayoutParams().width / 2, virtuImage.getLayoutParams().height / 2);
            animation.setDuration(100);
            animation.setFillAfter(true);
            virtuImage.startAnimation(animation);
            AppState.virtuAngle = angle;
        } else {
            virtuImage.setRotation((float) (MusicService.virtuProgress * .18) + 135);
        }
    }


    /**
     * Uses the same 0.18 degrees per unit as the virtualizer knob. On old APIs it keeps the
     * current and previous angles in separate AppState fields, and it updates the previous angle
     * only after the animation has started.
     */
    private void rotateBassKnob() {

        if (Build.VERSION.SDK_INT < 11) {
            AppState.bassAngle = (float) (MusicService.bassProgress * .18) + 135;
            RotateAnimation animation = new RotateAnimation(AppState.previousBassAngle, AppState.bassAngle, bassImage.getLayoutParams().width / 2, bassImage.getLayoutParams().height / 2);
            animation.setDuration(100);
            animation.setFillAfter(true);

            bassImage.startAnimation(animation);
            AppState.previousBassAngle = AppState.bassAngle;
        } else {
            bassImage.setRotation((float) (MusicService.bassProgress * .18) + 135);
        }

    }

    /**
     * Both casts throw ClassCastException if the host is not a MainActivity that implements
     * IconCallback. Registering as volumeController is what routes MainActivity's position events
     * into onPosition.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (IconCallback) activity;
        context = getActivity();
        ((MainActivity) context).volumeController = this;

    }

    /**
     * Builds the panel from the shared static state. It finds the views, sets each bar's maximum
     * and then its progress from MusicService, rotates every knob, and applies the stored balance,
     * all before any listener is attached, so this seeding does not pass through the handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // A layout is inflated only for uiMode 0. In every other mode rootView is null before the
        // findViewById calls below.
        if (AppState.uiMode == 0) {
            rootView = inflater.inflate(R.layout.bottom_one, container, false);

        } else if (AppState.uiMode == 1) {
            rootView = null;
        } else {
            rootView = null;
        }

        volumeImage = (ImageView) rootView.findViewById(R.id.image_vol);
        balanceImage = (ImageView) rootView.findViewById(R.id.image_bal_virtu);
        virtuImage = (ImageView) rootView.findViewById(R.id.image_virtu);
        bassImage = (ImageView) rootView.findViewById(R.id.image_bass);

        balanceBaseImage = (ImageView) rootView.findViewById(R.id.image_bal_base);
        volumeBaseImage = (ImageView) rootView.findViewById(R.id.image_vol_base);
        virtuBaseImage = (ImageView) rootView.findViewById(R.id.image_virtu_base);
        bassBaseImage = (ImageView) rootView.findViewById(R.id.image_bass_base);
        monoButton = (ImageView) rootView.findViewById(R.id.mono);
        volumeSeekBar = (CircularSeekBar) rootView.findViewById(R.id.cir_vol1);
        volumeSeekBar2 = (CircularSeekBar) rootView.findViewById(R.id.cir_vol2);

        virtuSeekBar = (CircularSeekBar) rootView.findViewById(R.id.virtuon);
        virtuSeekBar2 = (CircularSeekBar) rootView.findViewById(R.id.virtuon1);

        // The virtualizer bars use a fixed scale of 0 to 1500 units.
        virtuSeekBar.setMax(1500);
        virtuSeekBar2.setMax(1500);

        virtuSeekBar.setProgress(MusicService.virtuProgress);
        virtuSeekBar2.setProgress(MusicService.virtuProgress);

        balanceSeekBar = (CircularSeekBar) rootView.findViewById(R.id.bal_virtu);
        balanceSeekBar2 = (CircularSeekBar) rootView.findViewById(R.id.bal_virtu1);


        balanceSeekBar.setProgress(MusicService.balanceProgress);
        balanceSeekBar2.setProgress(MusicService.balanceProgress);
        // The volume bars share the music stream's own step count, so a bar's progress can be
        // passed straight to setStreamVolume.
        volumeSeekBar.setMax(MusicService.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar2.setMax(MusicService.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setProgress(MusicService.savedVolume);
        volumeSeekBar2.setProgress(MusicService.savedVolume);

        bassSeekBar = (CircularSeekBar) rootView.findViewById(R.id.basson);
        bassSeekBar2 = (CircularSeekBar) rootView.findViewById(R.id.basson1);
        // The bass maximum is half the span of the equalizer's level range. If the range were
        // -1500 to 1500, the maximum would be 1500. When no equalizer exists, the bars keep their
        // default maximum.
        if (MusicService.equalizer != null) {
            bassSeekBar.setMax((MusicService.equalizer.getBandLevelRange()[1] - MusicService.equalizer
                    .getBandLevelRange()[0]) / 2);

            bassSeekBar2.setMax((MusicService.equalizer.getBandLevelRange()[1] - MusicService.equalizer
                    .getBandLevelRange()[0]) / 2);
        }

        bassSeekBar.setProgress(MusicService.bassProgress);
        bassSeekBar2.setProgress(MusicService.bassProgress);

        rotateBassKnob();
        rotateVolumeKnob();
        rotateBalanceKnob();
        rotateVirtuKnob();

        // Pushes the stored balance or mono state into the MediaPlayer and sets the mono button's
        // image to match.
        applyBalance();

        // Each pair of bars is wired the same way. A drag updates the shared value, the knob and
        // the audio effect, then copies the progress to the partner bar. The partner's handler
        // acts only when fromUser is true.
        bassSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    bassImage.setBackgroundResource(R.drawable.lthr_bass);
                    bassBaseImage.setBackgroundResource(R.drawable.lthr_knob);
                } else if (AppState.uiMode == 1) {

                }
                // Called only when a bass drag is released, never during the drag.
                warnIfNoHeadset();
                AppState.selectedSection = 5;

            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    // savedVolume and the progress fields must be stored before the rotate call,
                    // because the rotate methods read them rather than the bar.
                    MusicService.bassProgress = progress;
                    rotateBassKnob();
                    if (MusicService.equalizer != null) {
                        // Band 4 is set to the range minimum plus the progress, so progress 0
                        // gives the lowest level. With a minimum of -1500, progress 1500 gives 0.
                        MusicService.equalizer.setBandLevel((short) 4, (short) (MusicService.equalizer.getBandLevelRange()[0] + progress));
                        // The level is read back from the equalizer rather than from the computed
                        // value, so bandLevels[8] holds whatever level the effect actually took.
                        AppState.bandLevels[8] = MusicService.equalizer.getBandLevel((short) 4);
                    }
                    bassSeekBar2.setProgress(progress);

                }

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

                if (AppState.uiMode == 0) {
                    bassImage.setBackgroundResource(R.drawable.lthr_bass);
                    bassBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);

                } else if (AppState.uiMode == 1) {

                }
            }
        });

        // Mirror of the bass handler above. It differs only in which partner bar it updates and in
        // setting selectedSection before, not after, the headset check.
        bassSeekBar2.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    bassImage.setBackgroundResource(R.drawable.lthr_bass);
                    bassBaseImage.setBackgroundResource(R.drawable.lthr_knob);
                } else if (AppState.uiMode == 1) {

                }
                AppState.selectedSection = 5;
                warnIfNoHeadset();

            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    MusicService.bassProgress = progress;
                    rotateBassKnob();
                    if (MusicService.equalizer != null) {
                        MusicService.equalizer.setBandLevel((short) 4, (short) (MusicService.equalizer.getBandLevelRange()[0] + progress));
                        AppState.bandLevels[8] = MusicService.equalizer.getBandLevel((short) 4);
                    }
                    bassSeekBar.setProgress(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    bassImage.setBackgroundResource(R.drawable.lthr_bass);
                    bassBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);

                } else if (AppState.uiMode == 1) {

                }
            }
        });

        // Unlike the bass bars, releasing a virtualizer bar neither checks for a headset nor sets
        // selectedSection here. rotateVirtuKnob sets that during the drag instead.
        virtuSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    virtuImage.setBackgroundResource(R.drawable.lthr_virtulizer);
                    virtuBaseImage.setBackgroundResource(R.drawable.lthr_knob);
                } else if (AppState.uiMode == 1) {

                }

            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    MusicService.virtuProgress = progress;
                    rotateVirtuKnob();
                    if (MusicService.equalizer != null) {
                        // Equalizer band 2 takes the range minimum plus the virtualizer progress,
                        // and the value it reports back is kept in bandLevels[4].
                        MusicService.equalizer.setBandLevel((short) 2, (short) (MusicService.equalizer.getBandLevelRange()[0] + progress));
                        AppState.bandLevels[4] = MusicService.equalizer.getBandLevel((short) 2);
                    }
                    virtuSeekBar2.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    virtuImage.setBackgroundResource(R.drawable.lthr_virtulizer);
                    virtuBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);
                } else if (AppState.uiMode == 1) {

                }
            }
        });

        virtuSeekBar2.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    virtuImage.setBackgroundResource(R.drawable.lthr_virtulizer);
                    virtuBaseImage.setBackgroundResource(R.drawable.lthr_knob);

                } else if (AppState.uiMode == 1) {

                }
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    MusicService.virtuProgress = progress;
                    rotateVirtuKnob();
                    if (MusicService.equalizer != null) {
                        MusicService.equalizer.setBandLevel((short) 2, (short) (MusicService.equalizer.getBandLevelRange()[0] + progress));
                        AppState.bandLevels[4] = MusicService.equalizer.getBandLevel((short) 2);
                    }
                    virtuSeekBar.setProgress(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    virtuImage.setBackgroundResource(R.drawable.lthr_virtulizer);
                    virtuBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);

                } else if (AppState.uiMode == 1) {

                }
            }
        });

        // Volume changes reach the audio stream on every drag step. Flag 0 to setStreamVolume
        // shows no system volume UI.
        volumeSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // When volumeLinked is 1, the release position becomes the level that the "Hello1"
                // broadcast later restores.
                if (AppState.volumeLinked == 1) {
                    AppState.savedVolumeLevel = seekBar.getProgress();
                }

                if (AppState.uiMode == 0) {
                    volumeImage.setBackgroundResource(R.drawable.lthr_volume);
                    volumeBaseImage.setBackgroundResource(R.drawable.lthr_knob);

                } else if (AppState.uiMode == 1) {

                }
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    MusicService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    volumeSeekBar2.setProgress(progress);
                    MusicService.savedVolume = progress;
                    rotateVolumeKnob();
                }

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    volumeImage.setBackgroundResource(R.drawable.lthr_volume);
                    volumeBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);

                } else if (AppState.uiMode == 1) {

                }
            }
        });

        volumeSeekBar2.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.volumeLinked == 1) {
                    AppState.savedVolumeLevel = seekBar.getProgress();
                }
                if (AppState.uiMode == 0) {
                    volumeImage.setBackgroundResource(R.drawable.lthr_volume);
                    volumeBaseImage.setBackgroundResource(R.drawable.lthr_knob);

                } else if (AppState.uiMode == 1) {

                }
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    MusicService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    volumeSeekBar.setProgress(progress);
                    MusicService.savedVolume = progress;

                    rotateVolumeKnob();
                }

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    volumeImage.setBackgroundResource(R.drawable.lthr_volume);
                    volumeBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);

                } else if (AppState.uiMode == 1) {

                }
            }
        });

        // Toggles monoState between 1 and 2. Any value other than 1, including an unset one,
        // becomes 1. The new state is applied at once through applyBalance.
        monoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppState.monoState == 1) {
                    AppState.monoState = 2;
                } else {
                    AppState.monoState = 1;
                }
                applyBalance();
                // After each toggle, if the interstitial has loaded, adActivity opens with request
                // code 67.
                if (MainActivity.interstitialAd.isLoaded()) {
                    Intent i = new Intent(getActivity(), adActivity.class);
                    startActivityForResult(i, 67);
                }
            }
        });

        balanceSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    balanceBaseImage.setBackgroundResource(R.drawable.lthr_knob);
                    balanceImage.setBackgroundResource(R.drawable.lthr_balance);
                } else if (AppState.uiMode == 1) {

                }
            }

            // Gain is linear in the distance from the far end. Progress 100 gives balanceGain(100)
            // = 0.2, so left is 1.0 and right is 0.2. Progress 400 uses 500 - 400 = 100 and gives
            // left 0.2 and right 1.0. Progress 250 leaves both at 1.0.
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (MusicService.mediaPlayer != null) {
                        if (progress == 250) {
                            float gain = 1.0f;
                            MusicService.mediaPlayer.setVolume(gain, gain);
                        } else if (progress < 250) {
                            float gain = balanceGain(progress);
                            MusicService.mediaPlayer.setVolume(1.0f, gain);
                        } else if (progress > 250) {
                            float gain = balanceGain(500 - progress);
                            MusicService.mediaPlayer.setVolume(gain, 1.0f);
                        }
                    }
                    balanceSeekBar2.setProgress(progress);
                    // The progress is stored even when there is no MediaPlayer, so applyBalance
                    // can apply it later.
                    MusicService.balanceProgress = progress;
                    rotateBalanceKnob();

                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    balanceBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);
                    balanceImage.setBackgroundResource(R.drawable.lthr_balance);
                } else if (AppState.uiMode == 1) {

                }
                // Starting a balance drag forces monoState to 1, so the balance being set takes
                // effect and the mono button shows its active image.
                AppState.monoState = 1;
                if (AppState.uiMode == 0) {
                    monoButton.setBackgroundResource(R.drawable.lthr_mono_click);
                } else if (AppState.uiMode == 1) {

                }
            }
        });

        // Same balance handling as the first balance bar, with the partner roles reversed.
        balanceSeekBar2.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    balanceImage.setBackgroundResource(R.drawable.lthr_balance);
                    balanceBaseImage.setBackgroundResource(R.drawable.lthr_knob);
                } else if (AppState.uiMode == 1) {

                }
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (MusicService.mediaPlayer != null) {
                        if (progress == 250) {
                            float gain = 1.0f;
                            MusicService.mediaPlayer.setVolume(gain, gain);
                        } else if (progress < 250) {
                            float gain = balanceGain(progress);
                            MusicService.mediaPlayer.setVolume(1.0f, gain);
                        } else if (progress > 250) {
                            float gain = balanceGain(500 - progress);

                            MusicService.mediaPlayer.setVolume(gain, 1.0f);
                        }
                    }
                    balanceSeekBar.setProgress(progress);
                    MusicService.balanceProgress = progress;
                    rotateBalanceKnob();
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (AppState.uiMode == 0) {
                    balanceImage.setBackgroundResource(R.drawable.lthr_balance);
                    balanceBaseImage.setBackgroundResource(R.drawable.lthr_knob_onclick);
                } else if (AppState.uiMode == 1) {

                }
                AppState.monoState = 1;
                if (AppState.uiMode == 0) {
                    monoButton.setBackgroundResource(R.drawable.lthr_mono_click);
                } else if (AppState.uiMode == 1) {

                }
            }
        });

        // The same receiver is registered once per action on the application context, so its
        // lifetime is not tied to this view.
        getActivity().getApplicationContext().
                registerReceiver(volumeReceiver, new IntentFilter("Hello"));
        getActivity().getApplicationContext().
                registerReceiver(volumeReceiver, new IntentFilter("Hello1"));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver removes every filter that was registered for this receiver, so one
        // call undoes both registrations from onCreateView.
        getActivity().getApplicationContext().
                unregisterReceiver(volumeReceiver);
    }

    /**
     * Resynchronises the volume bars with savedVolume on each resume. The knob image is not
     * rotated here.
     */
    @Override
    public void onResume() {
        super.onResume();
        volumeSeekBar.setProgress(MusicService.savedVolume);
        volumeSeekBar2.setProgress(MusicService.savedVolume);
    }

    /**
     * When this page becomes visible, it marks the first tab as selected, forces queueLimit to 1
     * and asks the host to redraw the tab icons with the effect icon highlighted. Icons change
     * only in uiMode 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MusicService.selectedTab = MusicService.TabPage.first;

            if (MusicService.queueLimit != 1) {
                MusicService.queueLimit = 1;
            }
            if (callback != null) {
                if (AppState.uiMode == 0) {
                    callback.updateIcons(R.drawable.lthr_effect_selected, R.drawable.lthr_equalizer, R.drawable.lthr_preset,
                            R.drawable.lthr_theme,
                            R.drawable.lthr_timer);
                } else if (AppState.uiMode == 1) {

                }
            }
        }
    }

    /**
     * Scales a distance from a channel's far end to a 0 to 1 gain by dividing by 500. Zero or a
     * negative value gives 0, which mutes that channel, so 125 gives 0.25. Callers only pass
     * values below 250, so the result stays under 0.5.
     */
    public float balanceGain(float gain) {

        if (gain > 0.0f) {
            gain = gain / 500;
            return gain;

        } else {
            return 0f;
        }
    }

    /**
     * monoState 1 applies the stored balance to the MediaPlayer with the same centre-250 rule as
     * the balance bars. Any other state resets both channels to full volume. In each branch the
     * mono button's image is also updated. A missing MediaPlayer only skips the volume call.
     */
    public void applyBalance() {
        if (AppState.monoState == 1) {
            if (AppState.uiMode == 0) {
                monoButton.setBackgroundResource(R.drawable.lthr_mono_click);
            } else if (AppState.uiMode == 1) {

            }
            if (MusicService.balanceProgress == 250) {
                float gain = 1.0f;
                if (MusicService.mediaPlayer != null) {
                    MusicService.mediaPlayer.setVolume(gain, gain);
                }
            } else if (MusicService.balanceProgress < 250) {

                float gain = balanceGain(MusicService.balanceProgress);
                if (MusicService.mediaPlayer != null) {
                    MusicService.mediaPlayer.setVolume(1.0f, gain);
                }

            } else if (MusicService.balanceProgress > 250) {
                float gain = balanceGain(500 - MusicService.balanceProgress);
                if (MusicService.mediaPlayer != null) {
                    MusicService.mediaPlayer.setVolume(gain, 1.0f);
                }
            }
        } else {
            if (MusicService.mediaPlayer != null) {
                MusicService.mediaPlayer.setVolume(1.0f, 1.0f);
            }
            if (AppState.uiMode == 0) {
                monoButton.setBackgroundResource(R.drawable.lthr_mono);
            } else if (AppState.uiMode == 1) {

            }
        }
    }

    /**
     * Implemented by the host activity so this fragment can swap the five tab icons, given as
     * drawable resource ids.
     */
    interface IconCallback {
        void updateIcons(int effect, int equalizer, int preset,
                         int theme, int timer);
    }

    /**
     * Position 1 steps the volume up and 2 steps it down, and other values change nothing but
     * still resync the bars, the knob and the stream. The limits are checked against
     * volumeSeekBar's progress, not savedVolume, so the two must agree for the step to stay
     * between 0 and the maximum.
     */
    @Override
    public void onPosition(int position) {
        int pos = volumeSeekBar.getProgress();

        switch (position) {
            case 1:
                if (pos < volumeSeekBar.getMax()) {
                    MusicService.savedVolume++;
                }
                break;
            case 2:
                if (pos > 0) {
                    MusicService.savedVolume--;

                }
                break;
            default:
                break;
        }
        volumeSeekBar.setProgress(MusicService.savedVolume);
        volumeSeekBar2.setProgress(MusicService.savedVolume);
        rotateVolumeKnob();
        MusicService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                MusicService.savedVolume, 0);
    }

    /**
     * A wired headset, Bluetooth A2DP or an active speakerphone each count as connected. The toast
     * appears only when none of them has ever been seen by this instance.
     */
    public void warnIfNoHeadset() {
        if (MusicService.audioManager.isWiredHeadsetOn() == true)
            headsetConnected = true;
        if (MusicService.audioManager.isBluetoothA2dpOn() == true)
            headsetConnected = true;
        if (MusicService.audioManager.isSpeakerphoneOn() == true)
            headsetConnected = true;

        if (headsetConnected == false) {
            // notify user to plug in headset
            Toast.makeText(getActivity(),
                    "Please plug-in earphone or headset for better performance",
                    Toast.LENGTH_LONG).show();
        }
    }
}
