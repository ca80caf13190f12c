/*
 * Turns system settings-change callbacks into deduplicated volume and mute events: each callback
 * rereads music volume and ringer mode, updates the caller-owned refs, and sends an event only for
 * a value that changed.
 */
package com.unity3d.ads.core.data.datasource

import android.database.ContentObserver
import android.media.AudioManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * A ContentObserver implementation for observing changes in volume and mute settings.
 *
 * @property source The data source providing dynamic device information.
 * @property currentVolume A Ref.DoubleRef object to track the current volume.
 * @property producerScope The producer scope for emitting Flow values.
 * @property currentRingerMode A Ref.IntRef object for tracking the current ringer mode.
 *
 */
class VolumeContentObserver(
    private val source: AndroidDynamicDeviceInfoDataSource,
    private val currentVolume: Ref.DoubleRef,
    private val producerScope: ProducerScope<VolumeSettingsChange>,
    private val currentRingerMode: Ref.IntRef,
) : ContentObserver(null) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)

        // The ref's initial value sets the baseline, so a callback that changes nothing sends no
        // event.
        val streamVolume = source.getStreamVolume(AudioManager.STREAM_MUSIC)

        if (streamVolume != currentVolume.element) {
            currentVolume.element = streamVolume
            // trySendBlocking blocks this callback thread until the channel accepts the event or
            // closes.
            producerScope.trySendBlocking(VolumeSettingsChange.VolumeChange(streamVolume))
        }

        val ringerMode = source.getRingerMode()

        if (ringerMode != currentRingerMode.element) {
            currentRingerMode.element = ringerMode
            // Only RINGER_MODE_SILENT counts as muted, so switching normal to vibrate emits
            // MuteChange(false).
            producerScope.trySendBlocking(VolumeSettingsChange.MuteChange(ringerMode == AudioManager.RINGER_MODE_SILENT))
        }
    }
}
