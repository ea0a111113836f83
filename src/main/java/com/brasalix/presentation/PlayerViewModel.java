/*
 * Backs the player screen. On construction it reads a raw JSON resource and parses it with Gson
 * into a ContentSection, whose topics are exposed for binding. It picks an expiry message type by
 * comparing the current time with two fixed timestamps. It forwards launchPlayer to the activity
 * it was given, which also supplies the resources.
 */
package com.brasalix.presentation;

import android.content.res.Resources;

import com.brasalix.R;
import com.brasalix.activity.BaseActivity;
import com.brasalix.activity.RougePlayerActivity;
import com.brasalix.staticContent.ContentSection;
import com.brasalix.staticContent.Topic;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class PlayerViewModel extends BaseViewModel {

    /**
     * Pattern used to parse the two timestamp constants below: year, month, day, hour and minute
     * with no separators.
     */
    private static final String D_M_Y_DATE_FORMAT = "yyyyMMddHHmm";
    // from this date the temporary message type applies
    private static final String TEMPORARY_DATE = "202002210000";

    // from this date the permanent message type applies
    private static final String PERMANENT_DATE = "202002292359";

    protected final Logger log = LoggerFactory.getLogger(PlayerViewModel.class);
    protected final BaseActivity activity;

    public PlayerViewModel(BaseActivity activity) {
        super();
        this.activity = activity;
        // read in json content
        String rougePlayerFaqJsonText;
        // Declared outside the try so finally can close it; the null check covers a failure that
        // happens before the reader exists.
        Reader reader = null;
        try {
            Resources mResources = activity.getResources();
            InputStream inputStream = mResources.openRawResource(R.raw.player_faq);

            reader = new InputStreamReader(inputStream);

            // Reads the whole resource into one string before parsing. If an IOException occurs,
            // rougeContentSection stays null and the error is only logged.
            rougePlayerFaqJsonText = CharStreams.toString(reader);
            Gson gson = new GsonBuilder().create();
            rougeContentSection = gson.fromJson(rougePlayerFaqJsonText, ContentSection.class);

        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }

    }

    public void launchPlayer() {
        ((RougePlayerActivity) activity).launchPlayer();
    }

    public RougePlayerActivity.AppExpireMessageType getExpiryMessageType() {
        Date now = new Date();
        // Parses with the default locale and time zone, so both cut-over instants follow the
        // device's local clock.
        SimpleDateFormat sdf = new SimpleDateFormat(D_M_Y_DATE_FORMAT, Locale.getDefault());

        Date expiryDate = null;
        Date permanentExpiryDate = null;
        try {
            expiryDate = sdf.parse(TEMPORARY_DATE);
            permanentExpiryDate = sdf.parse(PERMANENT_DATE);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // Checked first because the permanent timestamp is the later one. Once both have passed
        // the result is PERMANENT, between them it is TEMPORARY, and before both it is null.
        if (now.compareTo(permanentExpiryDate) >= 0) {
            return RougePlayerActivity.AppExpireMessageType.PERMANENT;
        }
        if (now.compareTo(expiryDate) >= 0) {
            return RougePlayerActivity.AppExpireMessageType.TEMPORARY;
        }
        return null;

    }

    private ContentSection rougeContentSection;

    /**
     * Returns the topics of the section parsed in the constructor.
     */
    public List<Topic> getTopics() {
        return rougeContentSection.getTopics();
    }
}
