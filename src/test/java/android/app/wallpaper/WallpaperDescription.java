package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's shadow of WallpaperManager names this Android 16
 * class in its methods, and SDK 35's android-all lacks it, so WallpaperManager can't load without
 * it. Nothing uses it.
 */
public final class WallpaperDescription
{
}
