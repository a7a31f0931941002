/*
 * Shows a ten-slider equalizer screen and keeps its sliders, the shared AppState.bandLevels array
 * and the MusicService equalizer in step. It also saves the current levels as named presets.
 * onCreateView finds twenty VerticalSeekBars in two sets of ten, reads the equalizer's level
 * range, and sets each bar's max and progress from bandLevels; onResume then attaches a change
 * listener and a touch listener to each baseBar. Moving a baseBar turns its progress into a level
 * (minLevel + progress), stores it in bandLevels, writes it to the equalizer and mirrors it on the
 * matching bar. When the tab becomes visible, setUserVisibleHint updates the host's icons and,
 * when a preset is selected and activeScreen is 2, reloads the range and redraws the bars from
 * bandLevels. The save button opens a dialog that copies bandLevels to strings and stores them
 * through PresetDbHelper under a name not yet used.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

public class EqualizerFragment3 extends Fragment {
    /**
     * First set of ten bars. This class gives them no listeners, so they only mirror the level set
     * by the matching baseBar.
     */
    VerticalSeekBar bar1;
    VerticalSeekBar bar2;
    VerticalSeekBar bar3;
    VerticalSeekBar bar4;
    VerticalSeekBar bar5;
    VerticalSeekBar bar6;
    VerticalSeekBar bar7;
    VerticalSeekBar bar8;
    VerticalSeekBar bar9;
    VerticalSeekBar bar10;
    /**
     * Second set of ten bars, the ones the user drags: each gets a band listener and a touch
     * listener in onResume.
     */
    VerticalSeekBar baseBar1;
    VerticalSeekBar baseBar2;
    VerticalSeekBar baseBar3;
    VerticalSeekBar baseBar4;
    VerticalSeekBar baseBar5;
    VerticalSeekBar baseBar6;
    VerticalSeekBar baseBar7;
    VerticalSeekBar baseBar8;
    VerticalSeekBar baseBar9;
    VerticalSeekBar baseBar10;
    /**
     * Text typed in the save dialog, read inside that dialog's YES handler.
     */
    String presetName = "";
    ImageView saveButton;
    /**
     * The attached activity, cast in onAttach. It is null until then, which setUserVisibleHint
     * checks before calling it.
     */
    EqualizerHost host;
    /**
     * Filled from the database while a new name is checked for duplicates; onCreateView also
     * resets it to an empty list for themes other than 0 and 1.
     */
    ArrayList<EqualizerPreset> presets;
    /**
     * Created in onCreateView; the save dialog can only open from the save button, which also
     * exists only after that.
     */
    PresetDbHelper presetDb;
    /**
     * Band level range read from the equalizer by refreshBandRange; both start at 0. A bar
     * progress p stands for the level minLevel + p.
     */
    int minLevel, maxLevel;
    /**
     * Kept in fields so setUserVisibleHint can detach them and then put the same instances back
     * after redrawing the bars.
     */
    private SeekBar.OnSeekBarChangeListener bandListener0;
    private SeekBar.OnSeekBarChangeListener bandListener1;
    private SeekBar.OnSeekBarChangeListener bandListener2;
    private SeekBar.OnSeekBarChangeListener bandListener3;
    private SeekBar.OnSeekBarChangeListener bandListener4;
    private SeekBar.OnSeekBarChangeListener bandListener5;
    private SeekBar.OnSeekBarChangeListener bandListener6;
    private SeekBar.OnSeekBarChangeListener bandListener7;
    private SeekBar.OnSeekBarChangeListener bandListener8;
    private SeekBar.OnSeekBarChangeListener bandListener9;

    @Override
    public void onAttach(Activity activity) {
        // The cast below throws ClassCastException if the activity does not implement
        // EqualizerHost, so every host activity must implement it.
        super.onAttach(activity);
        host = (EqualizerHost) activity;
    }

    public void showSavePresetDialog() {
        // Builds and shows a dialog with one text field. All the work happens in the YES handler,
        // so this method returns before any preset is saved.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Save Presets");
        alertDialogBuilder.setMessage("Enter the preset name:");
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                presetName = input.getText().toString();
                // The free-name flag is reset to 1 on every attempt, so a clash found on an
                // earlier attempt does not block this one.
                AppState.presetNameFree = 1;
                // An empty name shows a toast and saves nothing; a name made only of spaces is not
                // empty and goes through.
                if (presetName.isEmpty()) {
                    Toast.makeText(getActivity(), "You have not enter name.", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    return;
                }
                // When rows exist, every stored name is compared with equals, so the check is
                // exact and case-sensitive: "Rock" and "rock" count as different names.
                if (presetDb.countPresets() != 0) {
                    presets = presetDb.loadPresets();
                    for (int i = 0; i < presets.size(); i++) {
                        if (presets.get(i).getName().equals(presetName)) {
                            AppState.presetNameFree = 0;
                            Toast.makeText(getActivity(), "This name is already exists.", Toast.LENGTH_SHORT).show();
                            // One match is enough: the flag stays 0 and nothing is saved below.
                            break;
                        }
                    }
                    if (AppState.presetNameFree == 1) {
                        // savePreset takes strings, so bandLevels is first copied into
                        // bandLevelStrings.
                        copyBandsToStrings();
                        presetDb.savePreset(presetName, AppState.bandLevelStrings);
                        Toast.makeText(getActivity(), "Custom Preset Saved Successfully", Toast.LENGTH_SHORT).show();

                    }


                } else {
                    // An empty table cannot hold a clashing name, so the name is saved without
                    // loading the presets.
                    copyBandsToStrings();
                    Toast.makeText(getActivity(), "Custom Preset Saved Successfully", Toast.LENGTH_SHORT).show();
                    presetDb.savePreset(presetName, AppState.bandLevelStrings);
                }
            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * On press and on release the thumb becomes the theme-0 button image when theme is 0, and null
     * otherwise, which removes the thumb. Other actions, such as moves, leave the drawable as it
     * is, but the 22-pixel thumb offset is set for every action.
     */
    public void updateThumb(SeekBar seekBar, MotionEvent event) {
        Drawable d = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                d = AppState.theme == 0 ? getResources().getDrawable(R.drawable.lthr_equalizer_button) : null;
                seekBar.setThumb(d);
                break;
            case MotionEvent.ACTION_UP:
                d = AppState.theme == 0 ? getResources().getDrawable(R.drawable.lthr_equalizer_button) : null;
                seekBar.setThumb(d);
                break;
        }
        seekBar.setThumbOffset(22);
    }

    public void copyBandsToStrings() {
        // Turns each of the ten levels into its decimal text, so -300 becomes "-300". Both arrays
        // must hold at least ten entries or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 10; i++) {
            AppState.bandLevelStrings[i] = "" + AppState.bandLevels[i];
        }
    }


    public void refreshBandRange() {
        if(MusicService.equalizer!=null) {
            // getBandLevelRange returns the lowest and highest level, in millibels, as a two-entry
            // short array.
            minLevel = MusicService.equalizer.getBandLevelRange()[0];
            maxLevel = MusicService.equalizer.getBandLevelRange()[1];
        }
        else if(MusicService.mediaPlayer!=null){
            MusicService.equalizer= new Equalizer(0, MusicService.mediaPlayer.getAudioSessionId());

        }

        // Runs in every case, so without an equalizer the range comes from the old fields (0 on a
        // fresh fragment). With -1500 and 1500 it is 3000.
        AppState.levelRange = maxLevel-minLevel;
    }

    public void applyMaxToBars() {
        // SeekBar progress runs from 0 to max, so each bar gets the width of the level range, not
        // maxLevel: with -1500..1500 every bar's max is 3000. Run this before applyProgressToBars,
        // or progress values above an old, smaller max would be clamped.
        baseBar1.setMax((maxLevel-minLevel));
        baseBar2.setMax((maxLevel-minLevel));
        baseBar3.setMax((maxLevel-minLevel));
        baseBar4.setMax((maxLevel-minLevel));
        baseBar5.setMax((maxLevel-minLevel));
        baseBar6.setMax((maxLevel-minLevel));
        baseBar7.setMax((maxLevel-minLevel));
        baseBar8.setMax((maxLevel-minLevel));
        baseBar9.setMax((maxLevel-minLevel));
        baseBar10.setMax((maxLevel-minLevel));
        bar1.setMax((maxLevel-minLevel));
        bar2.setMax((maxLevel-minLevel));
        bar3.setMax((maxLevel-minLevel));
        bar4.setMax((maxLevel-minLevel));
        bar5.setMax((maxLevel-minLevel));
        bar6.setMax((maxLevel-minLevel));
        bar7.setMax((maxLevel-minLevel));
        bar8.setMax((maxLevel-minLevel));
        bar9.setMax((maxLevel-minLevel));
        bar10.setMax((maxLevel-minLevel));
    }

    public void applyProgressToBars() {
        // Each stored level becomes a progress by subtracting minLevel: with minLevel -1500, level
        // 300 becomes progress 1800 and level -1500 becomes 0. bandLevels index i feeds both bar
        // i+1 and baseBar i+1.
        baseBar1.setProgress(AppState.bandLevels[0]-minLevel);
        baseBar2.setProgress(AppState.bandLevels[1]-minLevel);
        baseBar3.setProgress(AppState.bandLevels[2]-minLevel);
        baseBar4.setProgress(AppState.bandLevels[3]-minLevel);
        baseBar5.setProgress(AppState.bandLevels[4]-minLevel);
        baseBar6.setProgress(AppState.bandLevels[5]-minLevel);
        baseBar7.setProgress(AppState.bandLevels[6]-minLevel);
        baseBar8.setProgress(AppState.bandLevels[7]-minLevel);
        baseBar9.setProgress(AppState.bandLevels[8]-minLevel);
        baseBar10.setProgress(AppState.bandLevels[9]-minLevel);
        bar1.setProgress(AppState.bandLevels[0]-minLevel);
        bar2.setProgress(AppState.bandLevels[1]-minLevel);
        bar3.setProgress(AppState.bandLevels[2]-minLevel);
        bar4.setProgress(AppState.bandLevels[3]-minLevel);
        bar5.setProgress(AppState.bandLevels[4]-minLevel);
        bar6.setProgress(AppState.bandLevels[5]-minLevel);
        bar7.setProgress(AppState.bandLevels[6]-minLevel);
        bar8.setProgress(AppState.bandLevels[7]-minLevel);
        bar9.setProgress(AppState.bandLevels[8]-minLevel);
        bar10.setProgress(AppState.bandLevels[9]-minLevel);

        baseBar1.refreshProgress();
        baseBar2.refreshProgress();
        baseBar3.refreshProgress();
        baseBar4.refreshProgress();
        baseBar5.refreshProgress();
        baseBar6.refreshProgress();
        baseBar7.refreshProgress();
        baseBar8.refreshProgress();
        baseBar9.refreshProgress();
        baseBar10.refreshProgress();
        bar1.refreshProgress();
        bar2.refreshProgress();
        bar3.refreshProgress();
        bar4.refreshProgress();
        bar5.refreshProgress();
        bar6.refreshProgress();
        bar7.refreshProgress();
        bar8.refreshProgress();
        bar9.refreshProgress();
        bar10.refreshProgress();
    }

    /**
     * Only theme 0 has a layout of its own; any other theme shows that one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme 0 inflates the layout right away. Theme 1 leaves root null and reaches the same
        // inflate below. Any other theme also clears presets first.
        View root = null;
        if (AppState.theme == 0)
            root = inflater.inflate(R.layout.bottom_two, container, false);
        else if (AppState.theme == 1){
        }
        else
            presets = new ArrayList<>();
        if (root == null)
            root = inflater.inflate(R.layout.bottom_two, container, false);
        // Starts the save flow with the name marked free.
        AppState.presetNameFree = 1;

        // Each cast expects a VerticalSeekBar in the layout: a different view type throws
        // ClassCastException, and a missing id gives null, which fails on first use.
        bar1 = (VerticalSeekBar) root.findViewById(R.id.bar1);
        bar2 = (VerticalSeekBar) root.findViewById(R.id.bar2);
        bar3 = (VerticalSeekBar) root.findViewById(R.id.bar3);
        bar4 = (VerticalSeekBar) root.findViewById(R.id.bar4);
        bar5 = (VerticalSeekBar) root.findViewById(R.id.bar5);
        bar6 = (VerticalSeekBar) root.findViewById(R.id.bar6);
        bar7 = (VerticalSeekBar) root.findViewById(R.id.bar7);
        bar8 = (VerticalSeekBar) root.findViewById(R.id.bar8);
        bar9 = (VerticalSeekBar) root.findViewById(R.id.bar9);
        bar10 = (VerticalSeekBar) root.findViewById(R.id.bar10);
        baseBar1 = (VerticalSeekBar) root.findViewById(R.id.basebar1);
        baseBar2 = (VerticalSeekBar) root.findViewById(R.id.basebar2);
        baseBar3 = (VerticalSeekBar) root.findViewById(R.id.basebar3);
        baseBar4 = (VerticalSeekBar) root.findViewById(R.id.basebar4);
        baseBar5 = (VerticalSeekBar) root.findViewById(R.id.basebar5);
        baseBar6 = (VerticalSeekBar) root.findViewById(R.id.basebar6);
        baseBar7 = (VerticalSeekBar) root.findViewById(R.id.basebar7);
        baseBar8 = (VerticalSeekBar) root.findViewById(R.id.basebar8);
        baseBar9 = (VerticalSeekBar) root.findViewById(R.id.basebar9);
        baseBar10 = (VerticalSeekBar) root.findViewById(R.id.basebar10);
        saveButton = (ImageView) root.findViewById(R.id.save);
        // A new helper is made for each created view; the save dialog uses it.
        presetDb = new PresetDbHelper(getActivity());
        // setUserVisibleHint redraws the bars only while this value is 2.
        AppState.activeScreen = 2;


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSavePresetDialog();
            }
        });


        // The range is read only when an equalizer already exists, so refreshBandRange's create
        // branch is never taken from here. Otherwise min and max keep their values (0 on a fresh
        // fragment), and every bar gets a max of 0.
        if (MusicService.equalizer!=null)
        refreshBandRange();


        // Max first, then progress, so the progress values fit the new range.
        applyMaxToBars();
        applyProgressToBars();


        return root;


    }
    @Override
    public void onResume()
    {
        // The listeners are built here and not in onCreateView, so each resume replaces the
        // instances and the fields always hold the ones attached.
        super.onResume();
        // Each pair of bars drives one of the five equalizer bands
        bandListener0 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Setting the bar that fired to its own progress leaves it unchanged; bar1 is set
                // last, so both bars of the pair show the same level.
                baseBar1.setProgress(progress);
                // Progress 1800 with minLevel -1500 stores level 300, and the same value goes to
                // the equalizer as a short.
                AppState.bandLevels[0] = minLevel + progress;
                // Without an equalizer only bandLevels changes, and that value is still what a
                // later redraw or preset save uses.
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)0,(short)(minLevel + progress));
                bar1.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar1.setOnSeekBarChangeListener(bandListener0);
        // Second bar of band 0: it stores bandLevels[1] but writes equalizer band 0, so whichever
        // of the pair moved last sets that band.
        bandListener1 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar2.setProgress(progress);
                AppState.bandLevels[1] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)0,(short)(minLevel + progress));

                bar2.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar2.setOnSeekBarChangeListener(bandListener1);
        // Bars 3 and 4 share equalizer band 1, bars 5 and 6 band 2, and so on up to bars 9 and 10
        // on band 4, while bandLevels keeps one entry per bar.
        bandListener2 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar3.setProgress(progress);
                AppState.bandLevels[2] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)1,(short)(minLevel + progress));
                bar3.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar3.setOnSeekBarChangeListener(bandListener2);
        bandListener3 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar4.setProgress(progress);
                AppState.bandLevels[3] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)1,(short)(minLevel + progress));
                bar4.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar4.setOnSeekBarChangeListener(bandListener3);

        bandListener4 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar5.setProgress(progress);
                AppState.bandLevels[4] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)2,(short)(minLevel + progress));
                bar5.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar5.setOnSeekBarChangeListener(bandListener4);

        bandListener5 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar6.setProgress(progress);
                AppState.bandLevels[5] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)2,(short)(minLevel + progress));
                bar6.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar6.setOnSeekBarChangeListener(bandListener5);

        bandListener6 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar7.setProgress(progress);
                AppState.bandLevels[6] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)3,(short)(minLevel + progress));
                bar7.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar7.setOnSeekBarChangeListener(bandListener6);


        bandListener7 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar8.setProgress(progress);
                AppState.bandLevels[7] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)3,(short)(minLevel + progress));
                bar8.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar8.setOnSeekBarChangeListener(bandListener7);

        bandListener8 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar9.setProgress(progress);
                AppState.bandLevels[8] = minLevel + progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)4,(short)(minLevel + progress));
                bar9.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar9.setOnSeekBarChangeListener(bandListener8);

        bandListener9 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                baseBar10.setProgress(progress);
                AppState.bandLevels[9] = minLevel + progress;
                // Only the tenth listener also records its raw progress, not the level, in
                // AppState.lastBandProgress.
                AppState.lastBandProgress = progress;
                if (MusicService.equalizer != null)
                    MusicService.equalizer.setBandLevel((short)4,(short)(minLevel + progress));
                bar10.setProgress(progress);


            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        baseBar10.setOnSeekBarChangeListener(bandListener9);

        baseBar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asks the parent not to intercept the rest of this gesture, so a vertical drag
                // stays with the bar. Returning false lets the seek bar still handle the touch and
                // move.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar1, motionEvent);
                // Set to 1 on every touch event of the bar, whatever the action.
                AppState.touchState = 1;
                return false;
            }
        });

        baseBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar2, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar3, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar4, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar5, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar6, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar7, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar8, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar9, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });
        baseBar10.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateThumb(baseBar10, motionEvent);
                AppState.touchState = 1;
                return false;
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Nothing below runs unless isVisibleToUser is true, that is, when this page is the one
        // being shown.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MusicService.selectedTab = MusicService.TabPage.second;
            // queueLimit is forced to 1 whenever this tab is shown.
            if (MusicService.queueLimit != 1)
                MusicService.queueLimit = 1;
            // host is null before onAttach, so an early call skips the icon update; theme 1 sets
            // no icons.
            if (host != null) {
                if (AppState.theme == 0)
                    host.updateIcons(R.drawable.lthr_effect, R.drawable.lthr_equalizer_selected, R.drawable.lthr_preset, R.drawable.lthr_theme, R.drawable.lthr_timer);
                else if (AppState.theme == 1){
                }
            }
            // Redraws only when a preset is selected (not -1) and activeScreen is 2, the value
            // onCreateView sets.
            if(AppState.selectedPreset!=-1 && AppState.activeScreen == 2) {
                refreshBandRange();
                // The bars are null until onCreateView has run, so a visibility call before the
                // view exists stops after reading the range.
                if (baseBar1!=null && bar1!=null) {
                    // The range may have changed since the bars were made, so their max follows it.
                    applyMaxToBars();
                    // An update flagged by levelsUpdated 1, or touchState 5, takes the redraw with
                    // listeners detached.
                    if (AppState.levelsUpdated == 1 || AppState.touchState==5) {

                        // Detach listeners so refreshing the bars does not write back to the equalizer
                        baseBar1.setOnSeekBarChangeListener(null);
                        baseBar2.setOnSeekBarChangeListener(null);
                        baseBar3.setOnSeekBarChangeListener(null);
                        baseBar4.setOnSeekBarChangeListener(null);
                        baseBar5.setOnSeekBarChangeListener(null);
                        baseBar6.setOnSeekBarChangeListener(null);
                        baseBar7.setOnSeekBarChangeListener(null);
                        baseBar8.setOnSeekBarChangeListener(null);
                        baseBar9.setOnSeekBarChangeListener(null);
                        baseBar10.setOnSeekBarChangeListener(null);
                        applyProgressToBars();

                        // The same instances built in onResume are reattached; if onResume has not
                        // run yet they are null, and the bars stay without listeners.
                        baseBar1.setOnSeekBarChangeListener(bandListener0);
                        baseBar2.setOnSeekBarChangeListener(bandListener1);
                        baseBar3.setOnSeekBarChangeListener(bandListener2);
                        baseBar4.setOnSeekBarChangeListener(bandListener3);
                        baseBar5.setOnSeekBarChangeListener(bandListener4);
                        baseBar6.setOnSeekBarChangeListener(bandListener5);
                        baseBar7.setOnSeekBarChangeListener(bandListener6);
                        baseBar8.setOnSeekBarChangeListener(bandListener7);
                        baseBar9.setOnSeekBarChangeListener(bandListener8);
                        baseBar10.setOnSeekBarChangeListener(bandListener9);


                    }
                    else if (AppState.touchState!=5)
                        applyProgressToBars();
                }

            }
        }
    }

    /**
     * Implemented by the activity this fragment attaches to. updateIcons receives five drawable
     * ids in the order effect, equalizer, preset, theme, timer.
     */
    interface EqualizerHost {
        public void updateIcons(int effect, int equalizer, int preset, int theme, int timer);
    }
}
