package com.meldelia.levelup.app.scan.ui.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.resources.SoundResources;

/**
 * What a scan plays back: the beep sound and a vibration, with the ringer mode that decides
 * between them.
 */
public final class ScanFeedback {

    /**
     * Plays the beep; null if it could not be prepared. The owner releases it.
     */
    @Nullable
    public MediaPlayer mediaPlayer;

    /**
     * Gives the ringer mode.
     */
    @NonNull
    public AudioManager audioManager;

    /**
     * Null when the device cannot vibrate.
     */
    @Nullable
    public Vibrator vibrator;

    /**
     * @param context the application context.
     */
    public ScanFeedback(@NonNull final Context context) {
        mediaPlayer = MediaPlayer.create(context, SoundResources.Sounds.beep);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final Vibrator deviceVibrator =
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator = null != deviceVibrator && deviceVibrator.hasVibrator() ? deviceVibrator : null;
    }
}
