/*
 * Reports whether the bit worth 8 is set, so 12 gives true and 7 gives false.
 */
package com.mivorio.dev518376.app530755;

public final class FlagUtils
{
    public static boolean isFlagSet(int flags)
    {
        return (flags & 8) != 0;
    }
}
