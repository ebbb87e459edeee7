/*
 * Places banner frames on an activity's content view and fills each with the ad network view of
 * one kept banner provider, starting at the first in the list, which has the highest ecpm. All
 * state is static and shared by every activity: the banner list, the listener and the refresh
 * interval. Every change to the list and every load runs on the main thread, through runOnUiThread
 * or the main-looper handler, so the list needs no locking. loadNextBanner and the refresh timer
 * both run nextBanners, which moves every banner on by one provider.
 */
package com.galnelix.adtoappunitywrapper;

import adnetworks.AdNetworks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnelix.adbanner.BannerListener;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.init.AdToApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Banners for AdToAppUnity: each banner is a frame on the activity's content that holds the view
 * of one banner provider, ecpm highest first; its tag is that provider's index.
 */
public class AdToAppBannerProvider {
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 50;
    /**
     * Holds the banners of all activities; removeAllBanners filters them by context.
     */
    private static final List<FrameLayout> banners = new ArrayList<FrameLayout>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static BannerListener bannerListener;
    private static double refreshSeconds = 0;

    /**
     * The tag holds a wrapped index, so tag+1 steps on; with two providers, tag 1 gives 2, which
     * load wraps to 0.
     */
    private static final Runnable nextBanners = new Runnable() {
        public void run() {
            for (FrameLayout banner : banners) {
                load(banner, (Integer) banner.getTag() + 1);
            }
        }
    };

    /**
     * Reposts itself after each run and reads refreshSeconds at that moment, so it keeps going
     * until removeCallbacks cancels it.
     */
    private static final Runnable refresh = new Runnable() {
        public void run() {
            nextBanners.run();
            handler.postDelayed(this, (long) (refreshSeconds * 1000));
        }
    };

    public static void showBanner(Activity activity, int x, int y) {
        showBanner(activity, x, y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public static void showBanner(Activity activity, int x, int y, int width, int height) {
        // Sizes and margins are in pixels; TOP|LEFT makes the margins an offset from the content's
        // top-left corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        addBanner(activity, params);
    }

    public static void showBannerAtPosition(Activity activity, String horizontal, String vertical) {
        showBannerAtPosition(activity, horizontal, vertical, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * The position names are android.view.Gravity's; a null one (an unknown position) leaves the
     * banner at the default place, top-left.
     */
    public static void showBannerAtPosition(Activity activity, String horizontal, String vertical, int width, int height) {
        // No margins here, so only gravity places the banner; CENTER_HORIZONTAL with BOTTOM
        // centres it along the bottom edge.
        addBanner(activity, new FrameLayout.LayoutParams(width, height, gravity(horizontal) | gravity(vertical)));
    }

    public static void setBannerListeners(BannerListener listener) {
        bannerListener = listener;
    }

    public static void removeAllBanners(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (Iterator<FrameLayout> it = banners.iterator(); it.hasNext(); ) {
                    FrameLayout banner = it.next();
                    // Only this activity's banners are removed; banners of other activities stay
                    // in the list.
                    if (banner.getContext() == activity) {
                        ((ViewGroup) banner.getParent()).removeView(banner);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        it.remove();
                    }
                }
            }
        });
    }

    public static void loadNextBanner() {
        // Posted rather than run inline, so the step happens on the main thread even when it is
        // called from another thread.
        handler.post(nextBanners);
    }

    /**
     * Every banner shown moves to the next provider every seconds; 0 or less stops it.
     */
    public static void setBannerRefreshInterval(double seconds) {
        refreshSeconds = seconds;
        // Cancels any pending refresh first, so a new interval never leaves two timers running;
        // 1.5 seconds becomes 1500 ms.
        handler.removeCallbacks(refresh);
        if (seconds > 0) {
            handler.postDelayed(refresh, (long) (seconds * 1000));
        }
    }

    public static void actionAllBanners(Activity activity, ProviderUpdateAction action) {
        // PAUSE only cancels the pending refresh and leaves the banners as they are; any other
        // action restarts a full interval, not the time that was left.
        if (action == ProviderUpdateAction.PAUSE) {
            handler.removeCallbacks(refresh);
        } else {
            setBannerRefreshInterval(refreshSeconds);
        }
    }

    private static void addBanner(final Activity activity, final FrameLayout.LayoutParams params) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout banner = new FrameLayout(activity);
                // When the load fails because there are no banner providers, the frame is never
                // attached, and the listener has already been told of the failure.
                if (load(banner, 0)) {
                    activity.addContentView(banner, params);
                    banners.add(banner);
                }
            }
        });
    }

    /**
     * Puts the view of the provider at index (wrapping round) in the banner, and tells the
     * listener whether there was one.
     */
    private static boolean load(FrameLayout banner, int index) {
        // Read on every load, so providers from a re-initialised SDK apply at the next step.
        List<AdProviderDTO> providers = AdToApp.getBannerProviders();
        if (providers.isEmpty()) {
            if (bannerListener != null) {
                bannerListener.onBannerFailedToLoad();
            }
            return false;
        }
        // The modulo also copes with a list that has shrunk since the tag was set.
        index = index % providers.size();
        // Replaces the previous provider's view, so a banner holds one ad view at a time.
        banner.removeAllViews();
        banner.addView(AdNetworks.banner(banner.getContext(), providers.get(index).getProviderName()));
        // Stores the wrapped index, so nextBanners continues from here.
        banner.setTag(index);
        if (bannerListener != null) {
            bannerListener.onBannerLoad();
        }
        return true;
    }

    private static int gravity(String name) {
        try {
            // Looks up the Gravity constant with exactly that name, such as "BOTTOM"; a name with
            // no such field throws NoSuchFieldException, which ends as NO_GRAVITY (0), and
            // FrameLayout puts a child with that gravity at the top-left.
            return name != null ? Gravity.class.getField(name).getInt(null) : Gravity.NO_GRAVITY;
        } catch (ReflectiveOperationException e) {
            return Gravity.NO_GRAVITY;
        }
    }
}
