package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.startapp.android.publish.ads.splash.SplashConfig;

/**
 * Stand-in for StartApp's interstitial and splash ads: no ad network is reached; an interstitial is
 * a plain dialog with the word "Ad", and the splash shows the app's custom screen for three seconds.
 */
public class StartAppAd {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public boolean showAd() {
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        final Dialog splash = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splash.setContentView(config.getCustomScreen());
        splash.show();
        new Handler().postDelayed(splash::dismiss, 3000);
    }

    /**
     * Empty here, while StartApp's call turns off its automatic splash ad.
     */
    public static void disableSplash() {
    }
}
