package com.admarvel.android.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the AdMarvel SDK's banner view: requestNewAd answers at once from the stand-in ad
 * server (AdMarvelAdServer): a site with a response receives an ad (rich media when the response
 * says richmedia="true"), one without fails. getState tells a run the last of pause, resume and
 * destroy.
 */
public class AdMarvelView extends FrameLayout {

    public interface AdMarvelViewListener {

        void onReceiveAd(AdMarvelView adMarvelView);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);
    }

    private AdMarvelViewListener listener;
    private boolean richMedia;
    private String state;

    public AdMarvelView(Context context) {
        super(context);
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
        AdMarvelXMLReader response = AdMarvelAdServer.request(siteId, targetParams);
        this.richMedia = response != null
                && "true".equals(response.getParsedXMLData().getAttributes().get("richmedia"));
        if (response == null) {
            this.listener.onFailedToReceiveAd(this, 205, AdMarvelUtils.getErrorReason(205));
        } else {
            this.listener.onReceiveAd(this);
        }
    }

    public boolean isRichMedia() {
        return this.richMedia;
    }

    public void pause() {
        this.state = "paused";
    }

    public void resume() {
        this.state = "resumed";
    }

    public void destroy() {
        this.state = "destroyed";
    }

    public String getState() {
        return this.state;
    }
}
