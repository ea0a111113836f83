package com.brasalix.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brasalix.Constants;
import com.brasalix.R;
import com.brasalix.activity.BaseActivity;
import com.brasalix.activity.GogoVisionIFEActivity;
import com.solretra.gogovisionsdk.network.GGVASPRequest;
import com.solretra.gogovisionsdk.network.GGVASPRequestFactory;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.List;

/**
 * Service class that handles Gogo IFE
 */
public class GogoPlayerService extends PlayerService {

    /**
     * Shared instance. The first call fixes the dialog and network services, and later calls only
     * replace the activity.
     */
    private static GogoPlayerService service;

    protected final Logger log = LoggerFactory.getLogger(GogoPlayerService.class);

    private GogoPlayerService(final BaseActivity activity, final UserDialogService dialogService, final NetworkService networkService) {
        super(activity, dialogService, networkService);
    }

    /**
     * Once the instance exists, the dialog and network arguments are ignored.
     */
    public static GogoPlayerService getService(final BaseActivity activity, final UserDialogService dialogService, final NetworkService networkService) {
        if (service == null) {
            service = new GogoPlayerService(activity, dialogService, networkService);
        }
        service.setActivity(activity);
        return service;
    }

    /**
     * Uses the supplied value to determine if the user is connected to a Gogo WiFi Player
     *
     * @param value - SSID (wifi value)
     * @return - whether the SSID is for a player or not
     */
    public static boolean isPlayerWifi(final String value) {
        // Prefix match that ignores case, against the configured prefix list.
        return isMatchSSID(value, Constants.GOGO_SSID_PREFIXES);
    }

    @Override
    protected List<String> getPlayerSSIDs() {
        return Constants.GOGO_SSID_PREFIXES;
    }

    /**
     * Opens the gogo portal page in Chrome or some other browser.
     */
    public void openGogoPortal() {
        log.info("Opening gogo portal");
        final String portalUrl = activity.getString(R.string.gogo_vision_portal_url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(portalUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Open portal in chrome, or fall back to whatever
        intent.setPackage("com.android.chrome");

        // ActivityNotFoundException means the pinned package cannot handle the intent. Clearing
        // the package retries with any handler, and a second failure is not caught.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            activity.startActivity(intent);
        }
    }

    @Override
    public void launchPlayer() {
        // Launching is asynchronous. The portal opens only after both the flight-status and the
        // video-availability callbacks succeed.
        checkVideoService();
    }

    public void handlePortalUri(final Activity activity, final Uri uri) {
        parseDataAndStartPlayer(activity, uri);
    }

    /**
     * Extracts the appData parameter from the URI and launches the GogoVision player.
     */
    private void parseDataAndStartPlayer(final Activity activity, final Uri data) {
        String appData = null;

        if (data != null) {
            // extract appData parameter from uri: the whole value, "=" padding included
            String query = data.getEncodedQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("appData=")) {
                    appData = parameter.substring("appData=".length());
                }
            }
        } else {
            Log.d("", "getData is null");
        }

        // When no value was found, nothing is started and the current activity stays open.
        if (appData != null) {
            final Intent intent = new Intent(activity, GogoVisionIFEActivity.class);
            final String extraKey = "appData";
            intent.putExtra(extraKey, appData);
            activity.startActivity(intent);
            // Finishing removes the launching screen, so back does not return to it.
            activity.finish();
        }
    }

    /**
     * Check air service and video service.
     */
    public void checkVideoService() {

        log.info("checking video service");

        // All listeners are set before getFlightStatus starts the chain. Flight status triggers
        // the video-service query, and its result either opens the portal or shows the warning.
        GGVASPRequest req = GGVASPRequestFactory.createRequest();

        // Register a listener to receive flight status.
        req.setFlightStatusListener(isFlight -> {
            log.debug("isFlight" + isFlight);
            // Once we have flight status, check if video service is
            // available.
            req.isVideoServiceAvailable();
        });
        // Any request error ends the chain with the same warning as an unavailable video service.
        req.setOnErrorListener((errorCode, description) -> {
            log.warn("GGVASRequest error:" + description + "(" + errorCode + ")");
            // Show error message to user.
            showRougePlayerWarning();
        });
        req.setVideoServiceListener(isVideoServiceAvailable -> {
            if (isVideoServiceAvailable) {
                log.info("gogo video service available");
                openGogoPortal();
            } else {
                log.info("gogo video service not available");
                // Show error to user in a dialog since Video Service is not available.
                showRougePlayerWarning();
            }
        });
        // Initiate an API request getFlightStatus.
        req.getFlightStatus();
    }

    private void showRougePlayerWarning() {
        userDialogService.showMessageDialog(activity, R.string.dialog_rouge_player_warning,
                activity.getString(R.string.rouge_player_warning_message),
                activity.getString(R.string.rouge_player_warning_title),
                activity.getString(R.string.ok));
    }
}
