package com.seldenix.projectcricket;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays one raw sound over and over, from the moment it is made until stop(). Like MediaPlayers,
 * it stays silent while sound is off in the settings.
 */
public class LoopMediaPlayer {

    /**
     * Null when sound is off, when playback failed, or once stopped.
     */
    MediaPlayer mediaPlayer;

    public LoopMediaPlayer(Context context, int rawResId){
        if(SettingsScreen.SoundOn) {
            try {
                AssetFileDescriptor afd = context.getApplicationContext().getResources().openRawResourceFd(rawResId);
                mediaPlayer = new MediaPlayer();
                // The descriptor spans the whole package file, so offset and length pick out just
                // this sound.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                afd.close();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync(); // Playback starts once preparation completes
            } catch (Exception e) {
                // Playback failures are ignored
            }
        }
    }

    /**
     * Ends the loop for good. Calling it again does nothing.
     */
    public void stop(){
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
