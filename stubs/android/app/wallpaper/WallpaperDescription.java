/*
 * Stand-in, for tests only: an empty class of SDK 36 that Robolectric 4.18.1's wallpaper shadow
 * names. android-all 15 lacks it, and WallpaperManager.getInstance fails without it.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
