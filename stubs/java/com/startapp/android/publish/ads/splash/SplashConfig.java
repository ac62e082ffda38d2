package com.startapp.android.publish.ads.splash;

/** Stand-in for StartApp's splash settings: the theme and the layout of a user-defined splash. */
public class SplashConfig {
    public enum Theme {
        USER_DEFINED
    }

    private int customScreen;

    /** Only the user-defined theme, the custom screen, is offered. */
    public SplashConfig setTheme(Theme theme) {
        // The theme is dropped here, while StartApp's config keeps it.
        return this;
    }

    public SplashConfig setCustomScreen(int layoutId) {
        this.customScreen = layoutId;
        return this;
    }

    public int getCustomScreen() {
        return customScreen;
    }
}
