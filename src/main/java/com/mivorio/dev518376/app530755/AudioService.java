/*
 * Holds the State enum, whose only value is Paused.
 */
package com.mivorio.dev518376.app530755;

/**
 * Names the states that the audio service broadcasts.
 */
public final class AudioService
{
    public enum State
    {
        Paused
    }
}
