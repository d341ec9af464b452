/*
 * Application subclass that adds multidex support, keeps itself as a static instance, starts two
 * ad SDKs and registers a job creator with JobManager when the process starts. It also owns one
 * Volley request queue, created on first use. Requests added through either overload are never
 * cached and always carry a tag, so cancelPendingRequests can drop them by that tag. getInstance
 * returns null until onCreate has run.
 */
package com.valretec.adan;

import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.valretec.adan.utils.jobs.PrayerAlarmJobCreator;

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;

    /**
     * Assigned in onCreate, so getInstance gives null to any caller that runs before it.
     */
    private static AppController mInstance;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // A RuntimeException from the install is caught and ignored, so start-up goes on.
            MultiDex.install(this);
        } catch (RuntimeException e) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Initialize the ad SDKs
        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);

        // Jobs that JobManager builds for this app go through PrayerAlarmJobCreator.
        JobManager.create(this).addJobCreator(new PrayerAlarmJobCreator());
    }

    public RequestQueue getRequestQueue() {

        // Created on the first call only, then reused for every later request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setShouldCache(false);
        // 20000 ms timeout, one retry, backoff multiplier 1, so the retry also waits up to 20 s.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // A null or empty tag falls back to TAG, e.g. a call with "" is tagged TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Unlike the tagged overload, this one leaves Volley's default retry policy in place.
        req.setTag(TAG);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Without this check, cancelling before any request would create a queue only to empty it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
