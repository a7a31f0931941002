/*
 * Drives an equalizer preset screen with nine built-in preset buttons and a button that opens a
 * list of user-saved presets. Every action works through shared static state: AppState holds band
 * levels, the selected preset, per-button active flags and icon tables, while
 * MusicService.equalizer is the live effect that presets are applied to and read back from. A
 * built-in click clears the active flags, applies a platform preset, records the selection,
 * repaints the buttons and copies the resulting levels into AppState.bandLevels. A saved-preset
 * pick loads presets from PresetDbHelper into AppState.savedPresets, shows them through
 * PresetAdapter and writes their levels straight to the equalizer. The host activity must
 * implement IconListener, since onAttach casts it.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Reads and writes AppState and MusicService statics from UI callbacks, so any other screen
 * touching those fields sees the changes at once.
 */
public class EqualizerFragment2 extends Fragment {
    /**
     * Nine preset buttons, each tied to one slot of AppState.presetActive, presetIcons and
     * selectedPresetIcons by its index (presetButton1 is index 0); presetSelectButton opens the
     * saved-preset dialog.
     */
    ImageView presetButton1, presetButton2, presetButton3, presetButton4, presetButton5, presetButton6,
            presetButton7, presetButton8, presetButton9, presetSelectButton;
    PresetAdapter presetAdapter;
    IconListener listener;
    public static int lastPosition;
    /**
     * Kept as a field so the row click handler and the delete confirmation can close the dialog
     * after it is built.
     */
    private AlertDialog presetDialog;
    AlertDialog.Builder builder;
    AlertDialog deleteDialog;
    PresetDbHelper presetStore;
    String presetNames[] = {"Normal", "Classic", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock", "saved"};

    public void showPresetDialog() {
        // Reloads from the store on every opening, so the list reflects deletions and saves made
        // since the last time.
        AppState.savedPresets = presetStore.loadPresets();

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Custom Presets");
        ListView lv = new ListView(getActivity());
        presetAdapter = new PresetAdapter(getActivity());
        lv.setAdapter(presetAdapter);
        lv.setClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position indexes AppState.savedPresets directly, which holds
                // because PresetAdapter builds one row per list entry in list order.
                applyPreset(AppState.savedPresets.get(position));
                AppState.selectedPreset = -2;
                // Clearing every active flag lets a later click on any built-in button apply its
                // preset again, even the one that was active before.
                resetUsageFlags();
                refreshPresetButtons();
                // Set after refreshPresetButtons, because with selectedPreset at -2
                // highlightSelectedPreset highlights no button and leaves this field alone.
                AppState.selectedCustomPreset = position;
                // Repaints rows so the newly chosen row gets the highlight colour before the
                // dialog closes.
                presetAdapter.notifyDataSetChanged();
                AppState.levelsUpdated = 1;
                presetDialog.cancel();
            }
        });
        builder.setView(lv);
        presetDialog = builder.create();
        presetDialog.show();
    }

    /**
     * Expects preset.getBands() to return at least ten numeric strings; a shorter array or a
     * non-numeric entry throws before any band reaches the equalizer.
     */
    public void applyPreset(EqualizerPreset preset) {
        String bands[] = preset.getBands();
        // Parses all ten strings into AppState.bandLevels first, so the stored levels are complete
        // even though only five equalizer bands are written below.
        for (int i = 0; i < 10; i++) {
            AppState.bandLevels[i] = Integer.parseInt(bands[i]);
        }

        // -2 matches none of the switch cases in highlightSelectedPreset and is not -1, so no
        // built-in button is shown as selected.
        AppState.selectedPreset = -2;

        // The ten slots map in pairs onto equalizer bands 0 to 4; each band is set twice and keeps
        // the odd slot's value. For example, band 0 ends at bandLevels[1].
        MusicService.equalizer.setBandLevel((short) 0, (short) AppState.bandLevels[0]);
        MusicService.equalizer.setBandLevel((short) 0, (short) AppState.bandLevels[1]);
        MusicService.equalizer.setBandLevel((short) 1, (short) AppState.bandLevels[2]);
        MusicService.equalizer.setBandLevel((short) 1, (short) AppState.bandLevels[3]);
        MusicService.equalizer.setBandLevel((short) 2, (short) AppState.bandLevels[4]);
        MusicService.equalizer.setBandLevel((short) 2, (short) AppState.bandLevels[5]);
        MusicService.equalizer.setBandLevel((short) 3, (short) AppState.bandLevels[6]);
        MusicService.equalizer.setBandLevel((short) 3, (short) AppState.bandLevels[7]);
        MusicService.equalizer.setBandLevel((short) 4, (short) AppState.bandLevels[8]);
        MusicService.equalizer.setBandLevel((short) 4, (short) AppState.bandLevels[9]);
    }

    /**
     * Clears only indices 0 to 8, one per built-in button.
     */
    public void resetUsageFlags() {
        for (int i = 0; i < 9; i++) {
            AppState.presetActive[i] = 0;
        }
    }

    /**
     * Paints all nine buttons with their plain icons first, then highlightSelectedPreset overlays
     * the selected one; reversing the order would wipe the highlight.
     */
    public void refreshPresetButtons() {
        presetButton1.setBackgroundResource(AppState.presetIcons[0]);
        presetButton2.setBackgroundResource(AppState.presetIcons[1]);
        presetButton3.setBackgroundResource(AppState.presetIcons[2]);
        presetButton4.setBackgroundResource(AppState.presetIcons[3]);
        presetButton5.setBackgroundResource(AppState.presetIcons[4]);
        presetButton6.setBackgroundResource(AppState.presetIcons[5]);
        presetButton7.setBackgroundResource(AppState.presetIcons[6]);
        presetButton8.setBackgroundResource(AppState.presetIcons[7]);
        presetButton9.setBackgroundResource(AppState.presetIcons[8]);

        if (AppState.theme == 0) {
            presetSelectButton.setBackgroundResource(R.drawable.saved_sel);
        } else if (AppState.theme == 1) {

        }
        highlightSelectedPreset();
    }

    /**
     * Called right after usePreset so AppState.bandLevels mirrors what the platform preset set;
     * each band's level fills both slots of its pair, e.g. band 2 goes into slots 4 and 5.
     */
    public void readBandLevels() {
        AppState.levelsUpdated = 1;

        AppState.bandLevels[0] = MusicService.equalizer.getBandLevel((short) 0);
        AppState.bandLevels[1] = MusicService.equalizer.getBandLevel((short) 0);
        AppState.bandLevels[2] = MusicService.equalizer.getBandLevel((short) 1);
        AppState.bandLevels[3] = MusicService.equalizer.getBandLevel((short) 1);
        AppState.bandLevels[4] = MusicService.equalizer.getBandLevel((short) 2);
        AppState.bandLevels[5] = MusicService.equalizer.getBandLevel((short) 2);
        AppState.bandLevels[6] = MusicService.equalizer.getBandLevel((short) 3);
        AppState.bandLevels[7] = MusicService.equalizer.getBandLevel((short) 3);
        AppState.bandLevels[8] = MusicService.equalizer.getBandLevel((short) 4);
        AppState.bandLevels[9] = MusicService.equalizer.getBandLevel((short) 4);
    }

    /**
     * Uses selectedPreset as the button index and the theme as the row of selectedPresetIcons, so
     * the theme must be a valid row of that table.
     */
    public void highlightSelectedPreset() {
        switch (AppState.selectedPreset) {
            case 0:
                presetButton1.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][0]);
                break;
            case 1:
                presetButton2.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][1]);
                break;
            case 2:
                presetButton3.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][2]);
                break;
            case 3:
                presetButton4.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][3]);
                break;
            case 4:
                presetButton5.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][4]);
                break;
            case 5:
                presetButton6.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][5]);
                break;
            case 6:
                presetButton7.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][6]);
                break;
            case 7:
                presetButton8.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][7]);
                break;
            case 8:
                presetButton9.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][8]);
                break;
            default:
                // -1 is treated as no selection yet: it falls back to the fourth button, sets
                // selectedPreset to 3 so later refreshes take case 3 directly, and clears any
                // saved-preset choice. Any other value outside 0 to 8, such as -2, leaves every
                // button plain.
                if (AppState.selectedPreset == -1){
                    presetButton4.setBackgroundResource(AppState.selectedPresetIcons[AppState.theme][3]);
                    AppState.selectedPreset = 3;
                    AppState.selectedCustomPreset = -1;
                }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement IconListener.
        listener = (IconListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        if (AppState.theme == 0) {
            view = inflater.inflate(R.layout.bottom_three, container, false);
        } else if (AppState.theme == 1) {

        }
        // Only theme 0 has a layout of its own; any other theme shows that one.
        if (view == null) {
            view = inflater.inflate(R.layout.bottom_three, container, false);
        }
        // Resource ids follow layout positions, not button numbers; for example presetButton1 is
        // ib11 and presetButton5 is ib2.
        presetButton1 = (ImageView) view.findViewById(R.id.ib11);
        presetButton2 = (ImageView) view.findViewById(R.id.ib10);
        presetButton3 = (ImageView) view.findViewById(R.id.ib6);
        presetButton4 = (ImageView) view.findViewById(R.id.ib5);
        presetButton5 = (ImageView) view.findViewById(R.id.ib2);
        presetButton6 = (ImageView) view.findViewById(R.id.ib7);
        presetButton7 = (ImageView) view.findViewById(R.id.ib8);
        presetButton8 = (ImageView) view.findViewById(R.id.ib4);
        presetButton9 = (ImageView) view.findViewById(R.id.ib9);

        // Created before the listeners because the select button and the delete dialog both use
        // it.
        presetStore = new PresetDbHelper(getActivity());

        presetSelectButton = (ImageView) view.findViewById(R.id.selectPreset);

        // Must run after presetSelectButton is found, since it sets that button's background too.
        refreshPresetButtons();

        presetButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // A click on the button that is already active skips the equalizer call, but still
                // clears any saved-preset selection below.
                if (AppState.presetActive[0] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[0] = 1;
                    // The platform preset number does not follow button order: button 1 uses
                    // preset 9, button 2 uses 8, and button 5 uses 0.
                    MusicService.equalizer.usePreset((short) 9);
                    AppState.selectedPreset = 0;

                    refreshPresetButtons();
                    // Runs after usePreset so it reads the levels that preset just set.
                    readBandLevels();
                }
                AppState.selectedCustomPreset = -1;
            }
        });

        presetButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[1] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[1] = 1;
                    MusicService.equalizer.usePreset((short) 8);
                    AppState.selectedPreset = 1;

                    refreshPresetButtons();
                    readBandLevels();
                }
                AppState.selectedCustomPreset = -1;
            }
        });

        presetButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[2] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[2] = 1;
                    MusicService.equalizer.usePreset((short) 4);
                    AppState.selectedPreset = 2;

                    refreshPresetButtons();
                    readBandLevels();
                }
                AppState.selectedCustomPreset = -1;

                // Besides applying the preset, buttons 3, 5, 7 and 9 start adActivity with request
                // code 67 whenever MainActivity.interstitialAd reports loaded, whether or not the
                // preset changed.
                if (MainActivity.interstitialAd.isLoaded()) {
                    Intent i = new Intent(getActivity(), adActivity.class);
                    startActivityForResult(i, 67);
                }
            }
        });

        presetButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[3] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[3] = 1;
                    MusicService.equalizer.usePreset((short) 3);
                    AppState.selectedPreset = 3;

                    refreshPresetButtons();
                    readBandLevels();
                }

                AppState.selectedCustomPreset = -1;
            }
        });

        presetButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[4] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[4] = 1;
                    MusicService.equalizer.usePreset((short) 0);
                    AppState.selectedPreset = 4;

                    refreshPresetButtons();
                    readBandLevels();
                }

                AppState.selectedCustomPreset = -1;

                if (MainActivity.interstitialAd.isLoaded()) {
                    Intent i = new Intent(getActivity(), adActivity.class);
                    startActivityForResult(i, 67);
                }
            }
        });

        presetButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[5] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[5] = 1;
                    MusicService.equalizer.usePreset((short) 5);
                    AppState.selectedPreset = 5;

                    refreshPresetButtons();
                    readBandLevels();
                }
                AppState.selectedCustomPreset = -1;
            }
        });

        presetButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[6] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[6] = 1;
                    MusicService.equalizer.usePreset((short) 6);
                    AppState.selectedPreset = 6;

                    refreshPresetButtons();
                    readBandLevels();
                }

                AppState.selectedCustomPreset = -1;

                if (MainActivity.interstitialAd.isLoaded()) {
                    Intent i = new Intent(getActivity(), adActivity.class);
                    startActivityForResult(i, 67);
                }
            }
        });

        presetButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[7] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[7] = 1;
                    MusicService.equalizer.usePreset((short) 2);
                    AppState.selectedPreset = 7;

                    refreshPresetButtons();
                    readBandLevels();
                }

                AppState.selectedCustomPreset = -1;
            }
        });

        presetButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (AppState.presetActive[8] == 0) {
                    resetUsageFlags();
                    AppState.presetActive[8] = 1;
                    MusicService.equalizer.usePreset((short) 7);
                    AppState.selectedPreset = 8;

                    refreshPresetButtons();
                    readBandLevels();
                }

                AppState.selectedCustomPreset = -1;

                if (MainActivity.interstitialAd.isLoaded()) {
                    Intent i = new Intent(getActivity(), adActivity.class);
                    startActivityForResult(i, 67);
                }
            }
        });

        presetSelectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Checks the store count rather than AppState.savedPresets, which may still hold
                // an older list until showPresetDialog reloads it.
                if (presetStore.countPresets() != 0) {
                    showPresetDialog();
                } else {
                    Toast.makeText(getActivity(), "No Presets Saved", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MusicService.selectedTab = MusicService.TabPage.third;

            // Forces the shared queueLimit to 1 each time this page is shown.
            if (MusicService.queueLimit != 1) {
                MusicService.queueLimit = 1;
            }

            // The visibility hint can arrive before onAttach has set listener, so the icon update
            // is skipped in that case.
            if (listener != null) {
                if (AppState.theme == 0) {
                    listener.updateIcons(R.drawable.lthr_effect, R.drawable.lthr_equalizer,
                            R.drawable.lthr_preset_selected, R.drawable.lthr_theme, R.drawable.lthr_timer);
                } else if (AppState.theme == 1) {

                }
            }
        }
    }

    /**
     * Backs the saved-preset dialog list; it has no copy of the data and reads
     * AppState.savedPresets on each call, so replacing that list and calling notifyDataSetChanged
     * is enough to refresh it.
     */
    class PresetAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public PresetAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return AppState.savedPresets.size();
        }

        /**
         * Returns the position rather than the preset; callers look the preset up in
         * AppState.savedPresets themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, so no state carries
            // over from a recycled row.
            convertView = mInflater.inflate(R.layout.dialoglistitem, null);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.singlerowforlist);
            final TextView nameOfPresets = (TextView) convertView.findViewById(R.id.nameOfPresets);
            final ImageView deletePresets = (ImageView) convertView.findViewById(R.id.deletePresets);
            convertView.setTag(position);
            lastPosition = position;

            if (AppState.theme == 0) {
                deletePresets.setBackgroundResource(R.drawable.delete_sel);
            } else if (AppState.theme == 1) {

            }

            // Only the selected row gets a background colour, chosen by theme; other rows keep the
            // layout's default.
            if (AppState.selectedCustomPreset == position) {
                if (AppState.theme == 0) {
                    rl.setBackgroundColor(Color.parseColor("#fbb917"));
                } else if (AppState.theme == 1) {
                    rl.setBackgroundColor(Color.parseColor("#ea16a0"));
                }else {
                    rl.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }

            // The position is kept on the delete icon so its click handler can read it back from
            // the clicked view.
            deletePresets.setTag(position);

            nameOfPresets.setText(AppState.savedPresets.get(position).getName());
            deletePresets.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // The index is captured when the icon is clicked, before confirmation, and
                        // is used to find both the name to delete and the selection to adjust.
                        final int index = (Integer) v.getTag();

                        deleteDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Delete")
                                .setMessage("Are you sure to delete this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by preset name, then reloads the whole list so
                                        // index positions match the store again.
                                        presetStore.deletePreset(AppState.savedPresets.get(index).getName());
                                        AppState.savedPresets = presetStore.loadPresets();
                                        // Deleting the row currently in use falls back to the
                                        // built-in preset on the fifth button (platform preset 0)
                                        // and re-reads its band levels.
                                        if (AppState.selectedCustomPreset == index) {
                                            AppState.selectedCustomPreset = -1;
                                            resetUsageFlags();
                                            AppState.presetActive[4] = 1;
                                            MusicService.equalizer.usePreset((short) 0);
                                            AppState.selectedPreset = 4;

                                            refreshPresetButtons();
                                            readBandLevels();
                                        } else if (AppState.selectedCustomPreset > index) {
                                            // The selected preset moved up one row.
                                            AppState.selectedCustomPreset--;
                                        }

                                        // Closes the outer list dialog once nothing is left to
                                        // show; the confirmation dialog closes itself after this
                                        // handler runs.
                                        if (AppState.savedPresets.isEmpty()) {
                                            presetDialog.cancel();
                                        }
                                        // Rebuilds the rows from the reloaded list so positions
                                        // and the highlight match the new indices.
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    } catch (Exception e) {

                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Lets this fragment pass five drawable ids to the host activity, here the tab icons shown
     * while this page is visible.
     */
    interface IconListener {
        public void updateIcons(int effect, int equalizer, int preset, int theme, int timer);
    }
}
