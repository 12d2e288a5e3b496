package com.calrelor.im.droid.presentation.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Audio focus for playing a voice message: other apps' sound pauses while it plays, and playback
 * pauses when another app takes the focus and resumes when it is given back.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private AudioListener audioListener;

    /**
     * Told when playback should resume or pause because of focus changes.
     */
    public interface AudioListener {
        void start();

        void pause();
    }

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Asks for transient focus for speech. Returns AudioManager.AUDIOFOCUS_REQUEST_GRANTED when
     * playback may start now, AUDIOFOCUS_REQUEST_FAILED otherwise (e.g. during a call).
     */
    public int requestTheAudioFocus(AudioListener listener) {
        if (audioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        this.audioListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            return audioManager.requestAudioFocus(focusRequest);
        }
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Gives the focus back, letting paused apps resume; no more focus callbacks reach the listener.
     */
    public void releaseTheAudioFocus() {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
        audioListener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioListener listener = audioListener;
        if (listener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.start();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Speech is not ducked: it pauses.
                listener.pause();
                break;
            default:
                break;
        }
    }
}
