/*
 * Makes the shadowed platform Equalizer answer a level-range query with -1500..1500 millibels, and
 * leaves every other parameter to the stock shadow's default.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Robolectric's Equalizer reports a level range of 0..0; a device reports one such as
 * -1500..1500 millibels, which this gives.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // ByteBuffer.equals compares the remaining bytes, so only a request holding exactly the
        // encoded PARAM_LEVEL_RANGE key matches.
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
            // Minimum first, then maximum.
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
        return super.getDefaultParameter(parameter);
    }
}
