// Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which SDK 35 lacks:
// without it WallpaperManager cannot be used under Robolectric at all.
package android.app.wallpaper;

/**
 * Has no members; existing under this name is all it does.
 */
public final class WallpaperDescription {
}
