/*
 * Gives one shared holder of Google Analytics trackers, created by init and then reached through
 * getInstance. Target carries up to three tracker configuration resource ids. get turns a target
 * constant into a Tracker, creating it from the matching resource on first use and caching it per
 * constant, so later calls return the same object. The static entry points and get are
 * synchronized on their monitors, so the singleton and the tracker cache are each updated by one
 * thread at a time.
 */
package ru.nortezo.ag.agallery.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AGGoogleAnalytics {

    private static AGGoogleAnalytics instance = null;
    private static boolean initialized = false;

    private final Context context;
    private final Target target;
    private final HashMap<Integer, Tracker> trackers = new HashMap<>();

    private AGGoogleAnalytics(Context context, Target target) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity or other short-lived context.
        this.context = context.getApplicationContext();
        this.target = target;
    }

    public static synchronized void init(Context context, Target target) {
        // A repeat init only logs a warning and then still replaces the instance, which drops the
        // old tracker cache.
        if (instance != null) {
            Log.w("AGGoogleAnalytics","Trying to re-initialize google analytics instance!");
        }
        instance = new AGGoogleAnalytics(context, target);
        initialized = true;
    }

    public static synchronized boolean isInit() {
        return initialized;
    }

    public static synchronized AGGoogleAnalytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init before getInstance!");
        }

        return instance;
    }

    /**
     * Any target other than APP, GLOBAL or COMMERCE, or one whose resource id is 0, throws
     * IllegalArgumentException and nothing is cached, so a later call tries again. For example,
     * after init with new Target(appId), get(Target.GLOBAL) throws because the one-argument
     * constructor stored 0 as the global id.
     */
    public synchronized Tracker get(int target) {
        if (!trackers.containsKey(target)) {

            Tracker t;
            switch (target) {
                case Target.APP:
                    int appResId = this.target.getAppTrackerResId();
                    if (appResId == 0) {
                        throw new IllegalArgumentException("Invalid resource file id!");
                    }
                    t = GoogleAnalytics.getInstance(this.context).newTracker(appResId);
                    break;

                case Target.GLOBAL:
                    int globalResId = this.target.getGlobalTrackerResId();
                    if (globalResId == 0) {
                        throw new IllegalArgumentException("Invalid resource file id!");
                    }
                    t = GoogleAnalytics.getInstance(this.context).newTracker(globalResId);
                    break;

                case Target.COMMERCE:
                    int commerceResId = this.target.getCommerceTrackerResId();
                    if (commerceResId == 0) {
                        throw new IllegalArgumentException("Invalid resource file id!");
                    }
                    t = GoogleAnalytics.getInstance(this.context).newTracker(commerceResId);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown analytics target!");
            }

            trackers.put(target, t);
        }
        return trackers.get(target);
    }

    public static class Target {
        public static final int APP = 0;
        public static final int GLOBAL = 1;
        public static final int COMMERCE = 2;

        private final int appResId;
        private final int globalResId;
        private final int commerceResId;

        /**
         * Only the app tracker is usable from this form; the global and commerce ids are set to 0,
         * which get rejects.
         */
        public Target(int analyticsAppResId) {
            this(analyticsAppResId, 0, 0);
        }

        public Target(int analyticsAppResId, int analyticsGlobalResId, int analyticsCommerceResId) {
            appResId = analyticsAppResId;
            globalResId = analyticsGlobalResId;
            commerceResId = analyticsCommerceResId;
        }

        public int getAppTrackerResId() {
            return appResId;
        }

        public int getGlobalTrackerResId() {
            return globalResId;
        }

        public int getCommerceTrackerResId() {
            return commerceResId;
        }
    }
}
