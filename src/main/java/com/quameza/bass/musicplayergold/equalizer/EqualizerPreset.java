package com.quameza.bass.musicplayergold.equalizer;

/**
 * A custom preset: a name and ten band levels as text, one per bar.
 */
public class EqualizerPreset {
    private String name;
    private String[] levels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getBands() {
        return levels;
    }

    public void setLevels(String[] levels) {
        this.levels = levels;
    }
}
