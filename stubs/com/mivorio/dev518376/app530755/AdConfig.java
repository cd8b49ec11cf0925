package com.mivorio.dev518376.app530755;

/**
 * Stand-in for the ad service's settings: it names the placements that the screens ask for.
 */
public final class AdConfig
{
    public enum Placement
    {
        CONTENT
    }
}
