/*
 * Plays raw-resource sounds while SettingsScreen.SoundOn is true, building a fresh MediaPlayer per
 * call that starts itself once prepared and is released and removed from playersInUse when
 * playback completes.
 */
package com.seldenix.projectcricket

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer

class MediaPlayers(context: Context) {
    /**
     * The application context is kept so that this object does not hold on to an Activity.
     */
    private val context: Context = context.applicationContext

    // Players that are currently preparing or playing
    private val playersInUse = mutableListOf<MediaPlayer>()

    private fun buildPlayer(): MediaPlayer {
        return MediaPlayer().apply {
            setOnPreparedListener {
                start()
            }
            setOnCompletionListener {
                it.release()
                // The completed player is released first, then dropped from tracking.
                playersInUse.remove(it)
            }
        }
    }

    // Play sound from a resource
    fun playSound(rawResId: Int) {
        // When sound is off, no player is created or tracked.
        if (SettingsScreen.SoundOn) {
            try {
                val afd: AssetFileDescriptor? = context.resources.openRawResourceFd(rawResId)
                if (afd != null) {
                    val player = buildPlayer()
                    playersInUse.add(player) // Track active players
                    player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                    // The descriptor may be closed once setDataSource returns.
                    afd.close()
                    player.prepareAsync() // Playback starts once preparation completes
                }
            } catch (e: Exception) {
                // Playback failures are ignored
            }
        }
    }
}
