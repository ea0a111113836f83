/*
 * Launches the Rouge player. launchPlayer continues only when the current Wi-Fi matches a Rouge
 * prefix, and shows a warning dialog otherwise. If the native library loads, it starts
 * RougeIFEActivity and finishes the current activity. If not, it launches the installed standalone
 * app by package name, or shows a dialog whose positive action opens the download URL.
 */
package com.brasalix.service;

import android.content.Intent;

import com.brasalix.Constants;
import com.brasalix.R;
import com.brasalix.activity.BaseActivity;
import com.brasalix.activity.RougeIFEActivity;
import com.brasalix.presentation.CustomDialogViewModel;

import java.util.List;

/**
 * Service class that handles Rouge Player services
 */
public class RougePlayerService extends PlayerService {

    /**
     * The single instance handed out by getService.
     */
    private static RougePlayerService service;

    public static RougePlayerService getService(final BaseActivity activity, final UserDialogService dialogService, final NetworkService networkService) {
        if (service == null) {
            service = new RougePlayerService(activity, dialogService, networkService);
        }
        // Every call rebinds the activity, even when reusing the instance; the other arguments are
        // used only on the first call.
        service.setActivity(activity);
        return service;
    }

    public static boolean isPlayerWifi(final String value) {
        // Case-insensitive prefix match against the Rouge SSID prefixes.
        return isMatchSSID(value, Constants.ROUGE_SSID_PREFIXES);
    }

    public RougePlayerService(final BaseActivity activity, final UserDialogService dialogService, final NetworkService networkService) {
        super(activity, dialogService, networkService);
    }

    @Override
    public void launchPlayer() {
        if (canAccessPlayerWifi()) {
            startPlayerWithWasabiCheck();
        } else {
            // Shown when Wi-Fi is off or the SSID matches no Rouge prefix.
            userDialogService.showMessageDialog(activity, R.string.dialog_rouge_player_warning,
                    activity.getString(R.string.rouge_player_warning_message),
                    activity.getString(R.string.rouge_player_warning_title),
                    activity.getString(R.string.ok));
        }
    }

    private void startPlayerWithWasabiCheck() {
        if (!checkWasabi()) {
            // The method reference is passed as the positive-action receiver, so the download URL
            // opens only through the dialog's positive button.
            fallbackWasabi(this::openDownloadStandalonePlayerUrl);
        } else {
            startPlayer();
        }
    }

    protected void startPlayer() {
        final Intent mainActivity = new Intent(activity, RougeIFEActivity.class);

        activity.startActivity(mainActivity);
        // Finishing removes the launching activity, so back navigation does not return to it.
        activity.finish();
    }

    @Override
    protected List<String> getPlayerSSIDs() {
        return Constants.ROUGE_SSID_PREFIXES;
    }

    private void openDownloadStandalonePlayerUrl() {
        IntentService.openUrl(activity, getString(R.string.download_rouge_player_url));
    }

    /**
     * Checks for the wasabi native lib and returns true if exists, otherwise returns false.
     *
     * @return - Whether wasabi is available or not
     */
    private boolean checkWasabi() {
        try {
            // Loading fails with UnsatisfiedLinkError when the library is absent; any other error
            // propagates.
            System.loadLibrary("WasabiJni");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Launches rouge IFE if installed on the system or pops up a dialog box with a link to install it.
     *
     * @param positiveReceiver - action to perform on positive button press
     */
    private void fallbackWasabi(final CustomDialogViewModel.PositiveActionReceiver positiveReceiver) {

        // Null when no package of that name with a launchable activity is installed, which leads
        // to the download dialog.
        final Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.rougeplayer");

        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.startActivity(intent);
        } else {
            showAlertDialog(R.string.dialog_rouge_player_warning,
                    new CustomDialogViewModel.Builder()
                            .header(getString(R.string.rouge_player_menu))
                            .description(getString(R.string.download_rouge_player_message))
                            .positiveActionText(getString(R.string.download))
                            .negativeActionText(getString(R.string.cancel))
                            .positiveReceiver(positiveReceiver)
                            .build());
        }
    }
}
