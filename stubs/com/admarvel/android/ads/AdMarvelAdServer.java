package com.admarvel.android.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AdMarvel ad server, shared by AdMarvelInterstitialAds and AdMarvelView: a run
 * or test gives the response of a site id (setResponse) and reads back the requests made
 * (getRequests); a site with no response answers no ad. A response is one XML element whose
 * attributes are the ad:
 *   &lt;ad/&gt;                      an AdMarvel ad
 *   &lt;ad richmedia="true"/&gt;     an AdMarvel rich media banner
 *   &lt;ad network="unityads" appid="..." zoneid="..." rewarditemkey="..."/&gt;
 * network names an AdMarvelUtils.SDKAdNetwork in any case (none is ADMARVEL); the other
 * attributes are that network adapter's, URL-encoded where the adapter decodes them.
 */
public class AdMarvelAdServer {

    public static class Request {

        public final String siteId;
        public final Map<String, Object> targeting;

        Request(String siteId, Map<String, Object> targeting) {
            this.siteId = siteId;
            this.targeting = targeting;
        }
    }

    private static final Map<String, String> responses = new HashMap<String, String>();
    private static final List<Request> requests = new ArrayList<Request>();

    public static void setResponse(String siteId, String xml) {
        responses.put(siteId, xml);
    }

    public static List<Request> getRequests() {
        return requests;
    }

    public static void reset() {
        responses.clear();
        requests.clear();
    }

    /**
     * Keeps the request and answers its site's response parsed, or null for no ad.
     */
    static AdMarvelXMLReader request(String siteId, Map<String, Object> targeting) {
        requests.add(new Request(siteId, targeting));
        String xml = responses.get(siteId);
        return xml == null ? null : new AdMarvelXMLReader(xml);
    }
}
