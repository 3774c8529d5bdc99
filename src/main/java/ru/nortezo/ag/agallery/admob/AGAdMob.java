/*
 * Holds process-wide ad state in static fields and builds a bottom banner for the albums grid.
 * init starts the Mobile Ads SDK with the application context and records that it ran.
 * setAlbumsGridBannerId must be called before addAlbumsGridBanner, because each banner takes the
 * stored unit id when it is created, and a later change does not reach banners already made.
 */
package ru.nortezo.ag.agallery.admob;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AGAdMob {

    private static boolean initialized = false;

    private static String albumsGridBannerId = null;

    public static void init(Context context, String appId) {
        MobileAds.initialize(context.getApplicationContext(), appId);
        initialized = true;
    }

    public static AdView addAlbumsGridBanner(Context context, ViewGroup adsParentWrapper) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(albumsGridBannerId);

        // A RelativeLayout parent, or any subclass of it, gets the banner centered along its
        // bottom edge; any other parent gets only wrap-content size and places the banner by its
        // own layout rules.
        if (RelativeLayout.class.isAssignableFrom(adsParentWrapper.getClass())) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adsParentWrapper.addView(adView, layoutParams);
        } else {
            adsParentWrapper.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build();
        // The banner is attached to its parent before the request loads, so the returned view is
        // already on screen and the caller keeps it only for later calls on the banner.
        adView.loadAd(adRequest);
        return adView;
    }

    public static void setAlbumsGridBannerId(String bannerId) {
        albumsGridBannerId = bannerId;
    }

    public static boolean isInit() {
        return initialized;
    }
}
