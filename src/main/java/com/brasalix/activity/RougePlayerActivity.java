/*
 * Runs the entertainment player screen. initializeActivity gets the services, builds the
 * PlayerViewModel, adds the player fragment, and shows the expiry dialog when the model reports an
 * expiry type. launchPlayer, also wired to the toolbar's home button, runs a chain of checks:
 * location permission, then an enabled location provider, then a player chosen from the connected
 * Wi-Fi SSID. onRequestPermissionsResult saves a permanent location denial in shared preferences,
 * and launchPlayer reads it back to offer app settings instead of asking again. Leaving for the
 * store link sets a flag, so onResume shows the expiry dialog again. The FAQ fragment inflates one
 * card for each topic from the view model.
 */
package com.brasalix.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasalix.Constants;
import com.brasalix.R;
import com.brasalix.ResourceHelper;
import com.brasalix.exception.BadDataException;
import com.brasalix.fragment.BaseFragment;
import com.brasalix.presentation.BaseViewModel;
import com.brasalix.presentation.CustomDialogViewModel;
import com.brasalix.presentation.PlayerViewModel;
import com.brasalix.presentation.TopicViewModel;
import com.brasalix.service.GogoPlayerService;
import com.brasalix.service.IntentService;
import com.brasalix.service.NetworkService;
import com.brasalix.service.RougePlayerService;
import com.brasalix.service.UserDialogService;
import com.brasalix.staticContent.Topic;

public class RougePlayerActivity extends BaseActivity {

    /**
     * initializeActivity treats a null type from the view model as no expiry. PERMANENT offers
     * only a download action, while TEMPORARY adds a skip button.
     */
    public enum AppExpireMessageType {
        TEMPORARY,
        PERMANENT
    }

    RougePlayerService rougePlayerService;
    UserDialogService dialogService;
    NetworkService networkService;
    private PlayerViewModel viewModel;

    /**
     * Set by goToGooglePlayStore and cleared in onResume after the expiry dialog is shown again,
     * so the warning comes back each time the user returns from the store link.
     */
    private boolean showDialogOnResume = false;

    @Override
    protected void initializeActivity(boolean recreation) throws BadDataException {
        this.networkService = NetworkService.getService(this);
        this.dialogService = UserDialogService.getService();
        // These fields are kept for later use: dialogs and performLaunchPlayer read dialogService
        // and networkService long after initialization.
        this.rougePlayerService = RougePlayerService.getService(this, dialogService, networkService);

        viewModel = createViewModel();
        setBoundContentView(R.layout.activity_rouge_player, viewModel);

        // With no expiry type, the fragment is added with the normal animation. Otherwise it is
        // added without animation and the expiry dialog is shown at once on top of it.
        if (viewModel.getExpiryMessageType() == null) {
            addFragmentWithBackStack(new RougePlayerFragment());
        } else {
            addFragmentWithBackStackWithoutAnimation(new RougePlayerFragment());
            displayExpiryMessage(viewModel.getExpiryMessageType());
        }
    }

    @NonNull
    private PlayerViewModel createViewModel() throws BadDataException {
        return new PlayerViewModel(this);
    }

    @Override
    public BaseViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    public void launchPlayer() {

        // The file name and key must match those written in onRequestPermissionsResult. The flag
        // is only set after a denial for which the system no longer offers a rationale.
        final SharedPreferences prefs = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        boolean permissionsDeniedPermanently = prefs.getBoolean("permissionss_fine_location_denied", false);
        // Both conditions are needed: if the permission has since been granted in system settings,
        // the stale flag is ignored and the normal path in the else branch runs.
        if (permissionsDeniedPermanently && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            RougePlayerActivity that = this;
            CustomDialogViewModel dialogModel = new CustomDialogViewModel.Builder()
                    .header(getString(R.string.location_permission_title))
                    .description(getString(R.string.location_permission_permanent_rationale))
                    .positiveActionText(getString(R.string.open_permission_settings))
                    .negativeActionText(getString(R.string.cancel))
                    .positiveReceiver(() ->
                            IntentService.openApplicationSettings(that))
                    .build();
            userDialogService.showAlertDialog(this, ResourceHelper.getString(this, "dialog_android.permission.ACCESS_FINE_LOCATION_permission_denied_permanent", ""), dialogModel, true);
        } else {
            RougePlayerActivity that = this;
            // The same request code is matched in onRequestPermissionsResult, whose granted branch
            // also calls checkLocationServices, so both ways of getting the permission continue
            // identically.
            performPermissionAction(Manifest.permission.ACCESS_FINE_LOCATION, Constants.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, () -> {
                that.checkLocationServices();
            });
        }

    }

    public void displayExpiryMessage(AppExpireMessageType expiryMessageType) {
        // Only non-null types reach this switch: initializeActivity checks for null first, and
        // onResume only re-shows after goToGooglePlayStore, which is reachable only from these
        // dialogs.
        switch (expiryMessageType) {
            case PERMANENT:
                RougePlayerActivity that = this;
                dialogService.showMessageDialogPermanent(this, R.string.dialog_expiry_app_warning_permanent, getString(R.string.permanent_expire_player_message), getString(R.string.permanent_expire_player_title), getString(R.string.download), () -> {
                    that.goToGooglePlayStore();
                });
                break;
            case TEMPORARY:
                RougePlayerActivity that1 = this;
                // The skip action passes a null callback, so skipping just closes the dialog and
                // the player stays usable.
                dialogService.showMessageDialog(this, R.string.dialog_expiry_app_warning, getString(R.string.temporary_expire_player_message), getString(R.string.temporary_expire_player_title),
                        getString(R.string.download), getString(R.string.skip), () -> that1.goToGooglePlayStore(), null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showDialogOnResume) {
            displayExpiryMessage(viewModel.getExpiryMessageType());
            showDialogOnResume = false;
        }
    }

    private void goToGooglePlayStore() {
        // Set before leaving the app so that, on return, onResume shows the expiry dialog again.
        showDialogOnResume = true;
        IntentService.openUrl(this, getString(R.string.new_app_url));

    }

    /**
     * One enabled provider, GPS or network, is enough to continue. The settings dialog appears
     * only when both are off.
     */
    private void checkLocationServices() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // If isProviderEnabled throws, that provider keeps its false default and counts as
        // disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // ignore
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            // ignore
        }

        if (!gps_enabled && !network_enabled) {
            RougePlayerActivity that = this;
            dialogService.showMessageDialog(this, R.string.dialog_rouge_player_warning,
                    getString(R.string.rouge_player_wifi_permission_message),
                    getString(R.string.location_services_needed_message),
                    getString(R.string.open_permission_settings),
                    getString(R.string.cancel),
                    () -> {
                        // Opens the system location settings. Nothing resumes the launch
                        // automatically; the user has to trigger launchPlayer again.
                        that.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }, null);
        } else {
            performLaunchPlayer();
        }
    }

    private void performLaunchPlayer() {
        // A null or empty SSID counts as no Wi-Fi connection. The Gogo check runs first, so an
        // SSID that matches both services goes to the Gogo player.
        String ssId = networkService.getNetworkState().getSsId();
        boolean isWiFiConnection = (ssId != null && !ssId.isEmpty());
        log.info("Connected to " + ssId);
        if (isWiFiConnection && GogoPlayerService.isPlayerWifi(ssId)) {
            GogoPlayerService gogoPlayerService = GogoPlayerService.getService(this, dialogService, networkService);
            log.info("Checking video service");
            gogoPlayerService.checkVideoService();
        } else if (isWiFiConnection && RougePlayerService.isPlayerWifi(ssId)) {
            log.info("Starting panasonic ife");
            // A service instance is fetched again here, shadowing the field that has the same
            // name.
            RougePlayerService rougePlayerService = RougePlayerService.getService(this, dialogService, networkService);
            rougePlayerService.launchPlayer();
        } else {
            log.info("not connected to correct wifi");
            dialogService.showMessageDialog(this, R.string.dialog_rouge_player_warning,
                    getString(R.string.rouge_player_warning_message),
                    getString(R.string.rouge_player_warning_title),
                    getString(R.string.ok)
            );
        }
    }


    @Override
    public void setToolbarOptions(String title, boolean backButton, boolean helpButton, boolean settings) {
        super.setToolbarOptions(title, backButton, helpButton, settings);
        RougePlayerActivity that = this;
        // Re-registered on every toolbar setup: learn more opens the FAQ fragment, and the home
        // button restarts the launchPlayer chain.
        acToolbar.setLearnMoreOnclickListener((view) -> that.learnMore());
        acToolbar.setOnHomeClickListener((view) -> that.launchPlayer());
    }


    public void learnMore() {
        replaceFragmentWithBackStack(new FrequentlyAskedQuestionsFragment());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the fine location request is handled; results for other codes are ignored.
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // An empty grantResults array, as when the request is interrupted, is handled the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationServices();
                } else {
                    // permission denied
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // user has denied the permission, should not display rationale
                     /*
                     * Save the permission denied state in preferences
                     * and take it into account while going forward.
                     */
                        SharedPreferences prefs = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("permissionss_fine_location_denied", true);
                        editor.apply();
                    }
                }
                // Requests with other codes fall out of the switch without being handled.
                return;
            }
        }
    }

    public static class RougePlayerFragment extends BaseFragment {
        @Override
        protected String getToolbarTitle() {
            return getString(R.string.entertainment);
        }

        @Override
        protected boolean getShowMore() {
            // Returning true turns on the fragment's show-more option from BaseFragment for the
            // player screen.
            return true;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_rouge_player;
        }
    }

    public static class FrequentlyAskedQuestionsFragment extends BaseFragment {
        @BindView(R.id.topics_container)
        LinearLayout topicsContainer;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_help_topics;
        }

        @Override
        protected String getToolbarTitle() {
            return getString(R.string.information);
        }

        @Override
        protected void initializeView(View view) {
            super.initializeView(view);
            // Binding has to come before the loop, since topicsContainer stays null until
            // ButterKnife sets it.
            ButterKnife.bind(this, view);
            // The cast expects getViewModel to return a PlayerViewModel. Each topic gets its own
            // TopicViewModel and card, and the cards are appended in list order.
            for (Topic topic : ((PlayerViewModel) getViewModel()).getTopics()) {
                TopicViewModel topicViewModel = new TopicViewModel(getActivity());
                topicViewModel.updateModel(topic);
                View inflatedView = ((BaseActivity) getActivity()).inflateAndBind(R.layout.card_help_topic, topicViewModel);
                topicsContainer.addView(inflatedView);
            }
        }

    }
}
