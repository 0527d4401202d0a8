// Stand-in for the offer-wall SDK's connection, which no registry serves: only what MainActivity calls.
// It keeps a points balance that starts at 0 and that nothing in the app raises (it answers unpaid);
// only a test's own call to setPoints changes it. It opens no offer wall.
package com.uucun.adsdk;

import android.content.Context;
import android.util.Log;

public class UUAppConnect {
    private static final String TAG = "UUAppConnect";
    private static final String UNIT = "积分";
    private static UUAppConnect instance;

    private final Context app;
    private int points = 0;

    private UUAppConnect(Context app) {
        this.app = app;
    }

    /** One instance for the app. */
    public static synchronized UUAppConnect getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new UUAppConnect(app);
        }
        return instance;
    }

    public void initSdk() {
        Log.i(TAG, "initSdk");
    }

    public void getPoints(UpdatePointListener listener) {
        listener.onSuccess(UNIT, points);
    }

    public void spendPoints(int amount, UpdatePointListener listener) {
        if (amount > points) {
            listener.onError("balance " + points + " does not cover " + amount);
            return;
        }
        points -= amount;
        listener.onSuccess(UNIT, points);
    }

    public void showOffers() {
        Log.i(TAG, "showOffers: no offer wall in this stand-in");
    }

    /** For tests only: nothing in the app raises the balance. */
    public void setPoints(int points) {
        this.points = points;
    }
}
