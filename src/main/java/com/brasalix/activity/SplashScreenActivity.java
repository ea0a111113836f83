package com.brasalix.activity;

import com.brasalix.R;
import com.brasalix.exception.BadDataException;
import com.brasalix.service.GogoPlayerService;
import com.brasalix.service.IntentService;
import com.brasalix.service.NetworkService;
import com.brasalix.service.UserDialogService;
import com.brasalix.util.StringUtils;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

/**
 * Launch screen. It either forwards a Gogo deep link to the player service or goes straight on to
 * RougePlayerActivity.
 */
public class SplashScreenActivity extends BaseActivity {

    GogoPlayerService gogoPlayerService;
    UserDialogService dialogService;
    NetworkService networkService;
    protected final Logger log = LoggerFactory.getLogger(SplashScreenActivity.class);


    @Override
    protected void initializeActivity(boolean recreation) throws BadDataException {
        this.dialogService = UserDialogService.getService();
        this.networkService = NetworkService.getService(this);
        this.gogoPlayerService = GogoPlayerService.getService(this, dialogService, networkService);
        setContentView(R.layout.activity_splash_screen);
        // The crash extra carries detail from the Gogo player. It is logged and a dialog is shown;
        // the routing below runs once the dialog is closed.
        if (getIntent().hasExtra("gogoPlayerCrashed")) {
            log.error("Gogo vision crash:" + getIntent().getStringExtra("gogoPlayerCrashed"));
            dialogService.showMessageDialog(this, R.string.dialog_rouge_player_warning,
                    "Player crashed, so sorry", "Player crashed", "OK", this::handleGogoDeepLinkUri);
        } else {
            handleGogoDeepLinkUri();
        }
    }

    private void handleGogoDeepLinkUri() {
        // A Gogo URI goes to the service, which starts the player when the link carries its data.
        // Otherwise finish() keeps Back from returning to this screen.
        if (StringUtils.isGogoUri(getIntent().getData())) {
            log.info("Handle portal Uri:" + getIntent().getData());
            gogoPlayerService.handlePortalUri(this, getIntent().getData());
        }
        if (!isFinishing()) {
            IntentService.startActivityClearTop(this, RougePlayerActivity.class, null);
            finish();
        }
    }
}
