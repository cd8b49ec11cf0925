/*
 * Holds static audio playback state shared by all users of the class: the current audio item, a
 * local broadcast manager, a receiver instance and a restore flag. AudioServiceReceiver reads the
 * service state from broadcasts. When the state is Paused while a restore is pending, it copies
 * the intent's audio item into currentAudioItem and clears the flag, so the item is restored only
 * once.
 */
package com.mivorio.dev518376.app530755;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
    static AudioItem currentAudioItem;

    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver serviceReceiver;
    /**
     * While true, the next Paused broadcast replaces currentAudioItem and resets this flag to
     * false.
     */
    static boolean audioRestorePending;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String state = intent.getStringExtra("");
                    // Enum.valueOf throws IllegalArgumentException for a name outside
                    // AudioService.State and NullPointerException for a missing extra.
                    AudioService.State currentState = AudioService.State.valueOf(state);
                    switch (currentState) {
                        case Paused:
                            // Update current item based on retrieved info if required
                            if (!audioRestorePending) {
                               break;
                            }
                            currentAudioItem = intent.getParcelableExtra("");
                            audioRestorePending = false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
