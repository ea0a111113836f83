/*
 * Builds the request URLs a player sends to the air server's media service under
 * /inflight/services/mm/v3: a start query, a stop query that deregisters an instance, or a lookup
 * query. The constructor captures the media and purchase values and reads the device MAC address
 * into a static field shared by all instances, so every builder appends the newest address. Both
 * build methods refresh the DRM capability fields from DrmProviderFactory when the stored action
 * is 1, 3, 4 or 5, then append parameters in a fixed order. buildUrlForAction picks the query by
 * its argument and appends values as given. buildUrlFromState picks it by the stored action and
 * URL-encodes most values.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.HostNameManager;
import aero.panasonic.inflight.services.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class MediaUrlBuilder
{
    private static String SCHEME;
    private static String deviceMacAddress = "";

    /**
     * Each query string begins with '?', so every other parameter is appended with a leading '&'.
     */
    private static String stopQuery = "?fn=stop";
    private static String lookupQuery = "?fn=lookup";
    private static String startQuery = "?fn=start";

    String registeredInstances;
    String mediaTypes;
    String mediaUris;
    /**
     * Selects the query in buildUrlFromState, where 1 and 3 start, 2 stops, and 4 and 5 look up.
     * In both build methods it also decides whether the capability fields are refreshed.
     */
    int action;

    private DrmProviderFactory capabilities = null;
    /**
     * Filled only by the capability refresh. Until then clientCapability is null, which
     * StringBuilder appends as the text "null", while dcap and ndcap start empty.
     */
    private String clientCapability = null;
    private String ppvToken = null;
    private String mSoundtrackCode = "";
    private String cids = "";
    private String dcap = "";
    private String ndcap = "";
    String tag;
    int index;

    /**
     * The last two string arguments come in the order cids then soundtrack code; both are Strings,
     * so swapping them at a call site compiles without complaint.
     */
    MediaUrlBuilder(int index, int action, String mediaUris, String mediaTypes, String registeredInstances, String ppvToken, String cids, String mSoundtrackCode) {
        this.index = index;
        this.action = action;
        this.mediaUris = mediaUris;
        this.mediaTypes = mediaTypes;
        this.registeredInstances = registeredInstances;
        this.capabilities = new DrmProviderFactory();
        deviceMacAddress = DeviceInfo.getMACAddress();
        this.ppvToken = ppvToken;
        this.cids = cids;
        this.mSoundtrackCode = mSoundtrackCode;
        SCHEME = "https://";
    }

    // Builds the request URL for the given query type from the passed values, without URL-encoding them.
    final String buildUrlForAction(int queryType, String instances, String uris, String types) {
        // The host is read from HostNameManager on each call, so a host change takes effect on the
        // next URL built.
        String baseUrl = HostNameManager.getAirServerHostName() + "/inflight/services/mm/v3";
        // The refresh depends on the stored action, not on queryType. A builder with action 2
        // asked for queryType 1 therefore appends capability values left from earlier calls, or
        // their initial values.
        if (this.action == 1 || this.action == 5 || this.action == 4 || this.action == 3) {
            this.clientCapability = this.capabilities.getCapability();
            this.dcap = this.capabilities.getDrmCapability();
            this.ndcap = DrmProviderFactory.getSupportedFormats();
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Query types 1 and 3 give the same start URL, and 4 and 5 the same lookup URL; any other
        // value leaves the builder empty and returns an empty string.
        switch (queryType) {
            case 1:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(startQuery);
                stringBuilder.append("&ppv_token=");
                stringBuilder.append(this.ppvToken);
                stringBuilder.append("&soundtrack_lang=");
                stringBuilder.append(this.mSoundtrackCode);
                stringBuilder.append("&cids=");
                stringBuilder.append(this.cids);
                stringBuilder.append("&device_id=");
                stringBuilder.append(deviceMacAddress);
                stringBuilder.append("&client_capability=");
                stringBuilder.append(this.clientCapability);
                stringBuilder.append("&dcap=");
                stringBuilder.append(this.dcap);
                stringBuilder.append("&ndcap=");
                stringBuilder.append(this.ndcap);
                stringBuilder.append("&registered_instances=");
                stringBuilder.append(instances);
                stringBuilder.append("&media_uris=");
                stringBuilder.append(uris);
                stringBuilder.append("&media_types=");
                stringBuilder.append(types);
                break;
            case 2:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(stopQuery);
                stringBuilder.append("&device_id=");
                stringBuilder.append(deviceMacAddress);
                stringBuilder.append("&deregister_instance=");
                // The stop query reads the deregistered instance from the types argument:
                // instances "a" and types "b" give
                // ...?fn=stop&device_id=<mac>&deregister_instance=b&registered_instances=a.
                stringBuilder.append(types);
                stringBuilder.append("&registered_instances=");
                stringBuilder.append(instances);
                break;
            case 3:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(startQuery);
                stringBuilder.append("&ppv_token=");
                stringBuilder.append(this.ppvToken);
                stringBuilder.append("&soundtrack_lang=");
                stringBuilder.append(this.mSoundtrackCode);
                stringBuilder.append("&cids=");
                stringBuilder.append(this.cids);
                stringBuilder.append("&device_id=");
                stringBuilder.append(deviceMacAddress);
                stringBuilder.append("&client_capability=");
                stringBuilder.append(this.clientCapability);
                stringBuilder.append("&dcap=");
                stringBuilder.append(this.dcap);
                stringBuilder.append("&ndcap=");
                stringBuilder.append(this.ndcap);
                stringBuilder.append("&registered_instances=");
                stringBuilder.append(instances);
                stringBuilder.append("&media_uris=");
                stringBuilder.append(uris);
                stringBuilder.append("&media_types=");
                stringBuilder.append(types);
                break;
            case 4:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                // Lookup differs from start only in the query name, in moving device_id after
                // ndcap and in sending no registered_instances.
                stringBuilder.append(lookupQuery);
                stringBuilder.append("&ppv_token=");
                stringBuilder.append(this.ppvToken);
                stringBuilder.append("&soundtrack_lang=");
                stringBuilder.append(this.mSoundtrackCode);
                stringBuilder.append("&cids=");
                stringBuilder.append(this.cids);
                stringBuilder.append("&client_capability=");
                stringBuilder.append(this.clientCapability);
                stringBuilder.append("&dcap=");
                stringBuilder.append(this.dcap);
                stringBuilder.append("&ndcap=");
                stringBuilder.append(this.ndcap);
                stringBuilder.append("&device_id=");
                stringBuilder.append(deviceMacAddress);
                stringBuilder.append("&media_uris=");
                stringBuilder.append(uris);
                stringBuilder.append("&media_types=");
                stringBuilder.append(types);
                break;
            case 5:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(lookupQuery);
                stringBuilder.append("&ppv_token=");
                stringBuilder.append(this.ppvToken);
                stringBuilder.append("&soundtrack_lang=");
                stringBuilder.append(this.mSoundtrackCode);
                stringBuilder.append("&cids=");
                stringBuilder.append(this.cids);
                stringBuilder.append("&client_capability=");
                stringBuilder.append(this.clientCapability);
                stringBuilder.append("&dcap=");
                stringBuilder.append(this.dcap);
                stringBuilder.append("&ndcap=");
                stringBuilder.append(this.ndcap);
                stringBuilder.append("&device_id=");
                stringBuilder.append(deviceMacAddress);
                stringBuilder.append("&media_uris=");
                stringBuilder.append(uris);
                stringBuilder.append("&media_types=");
                stringBuilder.append(types);
                break;
        }
        return stringBuilder.toString();
    }

    // Builds the request URL for the current action from the stored state, URL-encoding most values.
    final String buildUrlFromState() {
        String baseUrl = HostNameManager.getAirServerHostName() + "/inflight/services/mm/v3";
        StringBuilder stringBuilder = new StringBuilder();
        // The capability fields are refreshed for actions 1, 3, 4 and 5.
        if (this.action == 1 || this.action == 5 || this.action == 4 || this.action == 3) {
            this.clientCapability = this.capabilities.getCapability();
            this.dcap = this.capabilities.getDrmCapability();
            this.ndcap = DrmProviderFactory.getSupportedFormats();
        }
        // Unlike buildUrlForAction, the query comes from this.action, so actions 1 and 3 start, 4
        // and 5 look up, 2 stops, and any other action returns an empty string.
        switch (this.action) {
            case 1:
            case 3:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(startQuery);
                stringBuilder.append("&ppv_token=");
                stringBuilder.append(urlEncode(this.ppvToken));
                stringBuilder.append("&soundtrack_lang=");
                // The soundtrack code is the one start parameter appended without encoding.
                stringBuilder.append(this.mSoundtrackCode);
                stringBuilder.append("&cids=");
                stringBuilder.append(urlEncode(this.cids));
                stringBuilder.append("&device_id=");
                stringBuilder.append(urlEncode(deviceMacAddress));
                stringBuilder.append("&client_capability=");
                stringBuilder.append(urlEncode(this.clientCapability));
                stringBuilder.append("&dcap=");
                stringBuilder.append(urlEncode(this.dcap));
                stringBuilder.append("&ndcap=");
                stringBuilder.append(urlEncode(this.ndcap));
                stringBuilder.append("&registered_instances=");
                stringBuilder.append(urlEncode(this.registeredInstances));
                stringBuilder.append("&media_uris=");
                stringBuilder.append(urlEncode(this.mediaUris));
                stringBuilder.append("&media_types=");
                stringBuilder.append(urlEncode(this.mediaTypes));
                break;
            // The stop branch appends every value raw, with mediaTypes as the deregistered
            // instance, so reserved characters in these values go into the URL unchanged.
            case 2:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(stopQuery);
                stringBuilder.append("&device_id=");
                stringBuilder.append(deviceMacAddress);
                stringBuilder.append("&deregister_instance=");
                stringBuilder.append(this.mediaTypes);
                stringBuilder.append("&registered_instances=");
                stringBuilder.append(this.registeredInstances);
                break;
            case 4:
            case 5:
                stringBuilder.append(SCHEME);
                stringBuilder.append(baseUrl);
                stringBuilder.append(lookupQuery);
                stringBuilder.append("&ppv_token=");
                stringBuilder.append(urlEncode(this.ppvToken));
                stringBuilder.append("&soundtrack_lang=");
                stringBuilder.append(this.mSoundtrackCode);
                stringBuilder.append("&cids=");
                stringBuilder.append(urlEncode(this.cids));
                stringBuilder.append("&client_capability=");
                stringBuilder.append(urlEncode(this.clientCapability));
                stringBuilder.append("&dcap=");
                stringBuilder.append(urlEncode(this.dcap));
                stringBuilder.append("&ndcap=");
                stringBuilder.append(urlEncode(this.ndcap));
                stringBuilder.append("&device_id=");
                stringBuilder.append(urlEncode(deviceMacAddress));
                stringBuilder.append("&media_uris=");
                stringBuilder.append(urlEncode(this.mediaUris));
                stringBuilder.append("&media_types=");
                stringBuilder.append(urlEncode(this.mediaTypes));
                break;
        }
        return stringBuilder.toString();
    }

    /**
     * Form-encodes a value as UTF-8, turning for example "a b&c" into "a+b%26c". A null value is
     * returned as null, which the caller's StringBuilder appends as "null". If the encoding were
     * rejected, the exception is logged and the input comes back unencoded, though every Java
     * runtime supports UTF-8.
     */
    private static String urlEncode(String mc) {
        String result = mc;
        if (result != null) {
            try {
                result = URLEncoder.encode(mc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.exception(e);
            }
        }
        return result;
    }
}
