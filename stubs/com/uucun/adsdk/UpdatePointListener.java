// Stand-in for the offer-wall SDK's points callback, which no registry serves: only what MainActivity calls.
package com.uucun.adsdk;

public interface UpdatePointListener {
    void onSuccess(String unit, int total);

    void onError(String msg);
}
