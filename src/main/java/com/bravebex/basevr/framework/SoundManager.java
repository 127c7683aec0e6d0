/*
 * Loads a list of asset sound files into a SoundPool and plays them by their list index. Files are
 * registered with addSound, three by default, and initSounds then creates the pool and loads each
 * one, keeping the pool's ids at the same indices. dismiss unloads and releases everything and
 * empties the list, so a later initSounds loads nothing until sounds are added again.
 */
package com.bravebex.basevr.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class SoundManager {
    private SoundPool soundPool = null;
    private int[] soundIds = null;
    private ArrayList<String> soundFiles = new ArrayList<>();

    public SoundManager() {
        addSound("click.mp3");
        addSound("click2.mp3");
        addSound("camera_click.ogg");
    }

    /**
     * Returns the file's position in the list, which playSound takes. Files added after initSounds
     * are not loaded until initSounds runs again.
     */
    public int addSound(String file) {
        if (soundFiles.add(file)) {
            return soundFiles.size() - 1;
        } else {
            return -1;
        }
    }

    public void initSounds(Context context) {
        // API 21 and above uses the builder; older versions use the legacy constructor. Both pools
        // allow at most five streams at once.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = createSoundPool();
        } else {
            soundPool = createLegacySoundPool();
        }

        soundIds = new int[soundFiles.size()];

        AssetManager assetManager = context.getAssets();

        // A file that fails to open is logged, and its slot keeps its default of 0.
        for (int i = 0; i < soundFiles.size(); i++) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(soundFiles.get(i));
                try {
                    // SoundPool loads asynchronously, so a sample may not be playable right after
                    // initSounds returns.
                    soundIds[i] = soundPool.load(afd, 0);
                } finally {
                    afd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacySoundPool() {
        return new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
    }

    @TargetApi(21)
    private SoundPool createSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        builder.setAudioAttributes(audioAttributes);
        builder.setMaxStreams(5);

        return builder.build();
    }

    /**
     * Plays at full volume on both channels, with no loop and normal rate. Returns the stream id,
     * or 0 when there is no pool yet or the index is past the end.
     */
    public int playSound(int index) {
        if (soundIds == null) {
            return 0;
        } else if (index < soundIds.length && soundIds[index] >= 0) {
            return soundPool.play(soundIds[index], 1, 1, 0, 0, 1);

        } else {
            return 0;
        }
    }

    public void pauseAllSounds() {
        try {
            if (soundPool != null) {
                soundPool.autoPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resumeSounds() {
        try {
            if (soundPool != null) {
                soundPool.autoResume();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopSound(final int streamId) {
        // Stream ids from play are positive, and 0 stands for no stream.
        if (soundPool != null && streamId > 0) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Unloads each loaded id, releases the pool, and resets the state, so playSound returns 0
     * until initSounds is called again.
     */
    public void dismiss() {
        if (soundIds != null) {
            for (final int soundId : soundIds) {
                if (soundId >= 0) {
                    soundPool.unload(soundId);
                }
            }
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        soundIds = null;
        soundFiles.clear();
    }
}
