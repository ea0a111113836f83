/*
 * Turns skin JSON into runtime objects in two passes. parseAssets reads the "assets" object into
 * named bitmap, gradient, colour, font and language-name assets. parseWidgets then reads a JSON
 * array of widget descriptions, builds one typed widget per entry and links it to those assets by
 * name through SkinManager.findAssetByName. Widgets nest: a "widgets" array inside an entry is
 * parsed recursively with the same asset list, player id and image loader. Both methods return
 * null when a JSONException reaches their handler, so a caller needs the non-null list from
 * parseAssets before it can resolve asset names in parseWidgets.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SkinJsonParser {
    private static final String TAG = "\u05d9";
    /**
     * Set on each parseAssets call from the top-level "baseUrl" key, or "" when that key is
     * absent, and used only to prefix relative bitmap urls.
     */
    private String baseUrl;

    /**
     * Returns one asset for each recognised entry under "assets", named by its key. A missing or
     * empty "assets" object gives an empty list, not null. A missing required key, such as "type"
     * or a bitmap's "url", raises JSONException, and the whole result is then discarded as null.
     */
    public final ArrayList<BaseAsset> parseAssets(String skinJson) {
        ArrayList<BaseAsset> assets = new ArrayList<>();

        Log.v(TAG, "Skinjson in parseAssets" + skinJson);

        try {
            JSONObject jsonObject = new JSONObject(skinJson);
            JSONObject jsonAssets = jsonObject.optJSONObject("assets");
            baseUrl = jsonObject.optString("baseUrl", "");

            Log.v(TAG, "BaseUrl in SetSkin" + baseUrl);

            // names() is null when the object has no keys, so this guard also covers "assets": {}.
            if (jsonAssets != null && jsonAssets.names() != null) {
                Log.v(TAG, "asset keys: " + jsonAssets.names());

                for (int a = 0; a < jsonAssets.names().length(); a++) {
                    // Each entry is fetched with getJSONObject, so a value under "assets" that is
                    // not an object throws and fails the whole parse.
                    JSONObject jsonAsset = jsonAssets.getJSONObject(jsonAssets.names().getString(a));
                    BaseAsset asset;

                    // The type comparison ignores case, so "BitmapFile" and "bitmapfile" both
                    // match; the "type" key itself is required in every entry.
                    if (jsonAsset.getString("type").equalsIgnoreCase("bitmapFile")) {

                        asset = new AssetBitmapFile();
                        asset.setName(jsonAssets.names().getString(a));
                        Log.v(TAG, "Bitmap Asset: background" + " Asset = " + asset.getName() +
                                ", url = " + jsonAsset.getString("url"));
                        // Example: with baseUrl B and url "img/play.png", the stored url is B
                        // followed by "img/play.png". A url containing "http" anywhere is kept
                        // exactly as written.
                        String url = jsonAsset.getString("url");
                        // relative urls are resolved against the skin's base url
                        if (!url.contains("http") && !url.contains("https"))
                            url = baseUrl + url;
                        ( (AssetBitmapFile) asset ).setUrl(url);
                        // clip is read by position as [left, top, width, height]; an array with
                        // fewer than four entries throws JSONException and fails the whole parse.
                        if (jsonAsset.has("clip")) {
                            ( (AssetBitmapFile) asset ).setLeft(jsonAsset
                                    .getJSONArray("clip").getInt(0));
                            ( (AssetBitmapFile) asset ).setTop(jsonAsset
                                    .getJSONArray("clip").getInt(1));
                            ( (AssetBitmapFile) asset ).setWidth(jsonAsset
                                    .getJSONArray("clip").getInt(2));
                            ( (AssetBitmapFile) asset ).setHeight(jsonAsset
                                    .getJSONArray("clip").getInt(3));
                        }

                        assets.add(asset);

                    } else if (jsonAsset.getString("type").equalsIgnoreCase("gradient")) {

                        asset = new GradientAsset();
                        asset.setName(jsonAssets.names().getString(a));
                        String warningStr = "Gradient Asset: background Asset = " +  asset.getName();
                        Log.v(TAG, warningStr + ", ratios");
                        // ratios is optional; each entry goes through getInt, so a value that
                        // cannot be read as an integer throws.
                        if( jsonAsset.has("ratios") ) {
                            JSONArray ratios = jsonAsset.getJSONArray("ratios");

                            List<Integer> ratioVal = new ArrayList<>();
                            for( int i = 0; i < ratios.length(); ++i ) {
                                ratioVal.add( ratios.getInt(i) );
                            }
                            ( (GradientAsset) asset ).setRatios(ratioVal);
                        }

                        // direction, degrees and colors are required for a gradient; if any one is
                        // missing, the throw loses the whole asset list, not just this asset.
                        Log.v(TAG, warningStr + ", direction = " + jsonAsset.getString("direction"));
                        ( (GradientAsset) asset ).setDirection(jsonAsset.getString("direction"));

                        Log.v(TAG, warningStr + ", degrees = " + jsonAsset.getString("degrees"));
                        ( (GradientAsset) asset ).setDegrees(jsonAsset.getInt("degrees"));

                        Log.v(TAG, warningStr + ", colors = " + jsonAsset.getString("colors"));
                        // Each colour is kept as its raw string, in array order.
                        JSONArray colors = jsonAsset.getJSONArray("colors");
                        List<String> colorVal = new ArrayList<>();

                        for( int i = 0; i < colors.length(); ++i ) {
                            colorVal.add( colors.getString(i) );
                        }
                        ( (GradientAsset) asset ).setColors(colorVal);

                        // The optional borderRadius integers are stored through setColorValues,
                        // and that is the value the log lines here read back.
                        if( jsonAsset.has("borderRadius") ) {
                            Log.v(TAG, warningStr + ", borderRadius = " + ((GradientAsset) asset).getColorValues());

                            JSONArray borderRad = jsonAsset.getJSONArray("borderRadius");
                            List<Integer> borderVal = new ArrayList<>();
                            for( int i = 0; i < borderRad.length(); ++i ) {
                                borderVal.add( borderRad.getInt(i) );
                            }
                            ( (GradientAsset) asset ).setColorValues(borderVal);
                        }

                        Log.v(TAG, warningStr + ", colors = " + ( (GradientAsset) asset ).getParsedColors()
                                + ", direction = " + ((GradientAsset) asset).getDirection()
                                + ", borderRadius = " + ((GradientAsset) asset).getColorValues() );
                        assets.add(asset);

                    } else if (jsonAsset.getString("type").equalsIgnoreCase("color")) {

                        asset = new AssetColor();
                        asset.setName(jsonAssets.names().getString(a));
                        // Only color is required here. alpha defaults to "1" and is converted with
                        // Float.valueOf, so a non-numeric alpha throws NumberFormatException; the
                        // JSONException handler does not catch that, and it propagates to the
                        // caller.
                        Log.v(TAG, "Color Asset: background" + " Asset = " + asset.getName() +
                                ", color = " + jsonAsset.getString("color"));
                        ( (AssetColor) asset ).setColor(jsonAsset.getString("color"));
                        ( (AssetColor) asset ).setAlpha(Float.valueOf(jsonAsset
                                .optString("alpha", "1")));
                        // borderRadius is read by position as [top, left, bottom, right], which is
                        // a different order from the bitmap clip array.
                        if (jsonAsset.has("borderRadius")) {
                            ( (AssetColor) asset ).setTop(jsonAsset
                                    .getJSONArray("borderRadius").getInt(0));
                            ( (AssetColor) asset ).setLeft(jsonAsset
                                    .getJSONArray("borderRadius").getInt(1));
                            ( (AssetColor) asset ).setBottom(jsonAsset
                                    .getJSONArray("borderRadius").getInt(2));
                            ( (AssetColor) asset ).setRight(jsonAsset
                                    .getJSONArray("borderRadius").getInt(3));
                        }
                        // width and height are optional and are applied independently of each
                        // other.
                        if( jsonAsset.has("width") ) {
                            ( (AssetColor) asset ).setWidth( jsonAsset.getInt("width") );
                        }
                        if( jsonAsset.has("height") ) {
                            ( (AssetColor) asset ).setHeight( jsonAsset.getInt("height") );
                        }

                        assets.add(asset);

                    } else if (jsonAsset.getString("type").equalsIgnoreCase("fontFormat")) {

                        asset = new AssetFontFormat();
                        asset.setName(jsonAssets.names().getString(a));
                        // font and fontSize are required. fontSize is read as a string and
                        // converted with Integer.valueOf, so "14" and 14 both work, but "14.5"
                        // throws NumberFormatException outside the JSONException handler. color
                        // defaults to "#000000".
                        Log.v(TAG, "Font Asset: background" + " Asset = " + asset.getName() +
                                ", font = " + jsonAsset.getString("font"));
                        ( (AssetFontFormat) asset ).setFont(jsonAsset.getString("font"));
                        ( (AssetFontFormat) asset ).setSize(Integer.valueOf(jsonAsset
                                .getString("fontSize")));
                        ( (AssetFontFormat) asset ).setColor(jsonAsset
                                .optString("color", "#000000"));

                        assets.add(asset);

                    } else if (jsonAsset.getString("type").equalsIgnoreCase("languageNames")) {

                        // A languageNames entry without a "map" object is skipped silently: no
                        // asset is added and nothing is logged.
                        if( jsonAsset.has("map") ) {
                            JSONObject languageNameMap = jsonAsset.getJSONObject("map");

                            asset = new AssetLanguageNames(languageNameMap);

                            asset.setName(jsonAssets.names().getString(a));
                            Log.v(TAG, "LanguageNames Asset = " + asset.getName() +
                                    ", map = " + jsonAsset.getJSONObject("map"));

                            Log.v(TAG, "Language Names Asset: = " + asset.toString() );
                            assets.add(asset);
                        }

                    } else {
                        // Unknown types are logged and skipped, so the returned list can be
                        // shorter than the number of keys.
                        Log.e(TAG, "Unrecognised asset type: " + jsonAsset.getString("type"));
                    }
                }
            }

            return assets;

        } catch (JSONException e) {
            // Any JSONException, even one from a single malformed asset, yields null instead of
            // the assets parsed so far.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses widgetJson as a JSON array and returns one widget per element, in array order, each
     * already generated. playerId, assets and imageLoader are passed to every widget and to nested
     * calls; assets is only searched by name. Returns null on any JSONException that reaches the
     * outer handler.
     */
    public final ArrayList<Widget> parseWidgets( String playerId, String widgetJson, ArrayList<BaseAsset> assets, ImageLoader imageLoader) {
        ArrayList<Widget> widgets = new ArrayList<>();

        try {

            // The input must be JSON array text; object text or malformed text throws at once, and
            // the method returns null.
            JSONArray jsonWidgets = new JSONArray(widgetJson);
            Log.v(TAG, "widget keys: " + jsonWidgets.length());
            Log.v(TAG, "Asset keys: " + jsonWidgets.length());
            String warningString;

            for (int w = 0; w < jsonWidgets.length(); w++) {
                // Each element must be a JSON object, or getJSONObject throws and the whole array
                // is lost.
                JSONObject jsonWidget = jsonWidgets.getJSONObject(w);

                Widget widget;
                // A missing "type" means a plain widget. Every branch matches case-insensitively.
                String widgetType = jsonWidget.optString("type", "widget");

                // set widget type
                if( widgetType.equalsIgnoreCase( "widget" ) ) {
                    widget = new Widget();
                    // A plain widget takes its auto-hide delay from "delay", defaulting to "-1".
                    widget.setWidgetAutohideDelay(jsonWidget.optString("delay", "-1"));
                } else if (widgetType.equalsIgnoreCase("autoHideWidget")) {
                    // For autoHideWidget, the "delay" string, default "3", is passed to setLabel.
                    widget = new AutoHideWidget();
                    ( (AutoHideWidget) widget ).setLabel(jsonWidget.optString("delay", "3"));
                } else if (widgetType.equalsIgnoreCase("scrubBar")) {
                    widget = new ScrubBar();
                    ( (ScrubBar) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Scrub Bar"));
                } else if (widgetType.equalsIgnoreCase("hyperlinkbutton")) {
                    // The button types share one pattern: construct with the shared ImageLoader,
                    // then set an accessibility label from the entry or from a fixed English
                    // default.
                    widget = new HyperlinkButton( imageLoader );
                    ( (HyperlinkButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Hyperlink"));
                    ( (HyperlinkButton) widget ).setUrl(jsonWidget.optString("url"));
                } else if (widgetType.equalsIgnoreCase("playButton")) {
                    widget = new PlayButtonWidget( imageLoader );
                    ( (PlayButtonWidget) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Play"));
                } else if (widgetType.equalsIgnoreCase("pauseButton")) {
                    widget = new PauseButtonWidget(imageLoader);
                    ((PauseButtonWidget) widget).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Pause"));
                } else if (widgetType.equalsIgnoreCase("nextButton")) {
                    widget = new NextButton( imageLoader );
                    ( (NextButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Next"));
                } else if (widgetType.equalsIgnoreCase("previousButton")) {
                    widget = new PreviousButtonWidget( imageLoader );
                    ( (PreviousButtonWidget) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Previous"));
                } else if (widgetType.equalsIgnoreCase("stopButton")) {
                    widget = new StopButton( imageLoader );
                    ( (StopButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Stop"));
                } else if (widgetType.equalsIgnoreCase("fullScreenEnterButton")) {
                    widget = new FullscreenEnterButton( imageLoader );
                    ( (FullscreenEnterButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Enter FullScreen"));
                } else if (widgetType.equalsIgnoreCase("fullScreenExitButton")) {
                    widget = new FullscreenExitButtonWidget( imageLoader );
                    ( (FullscreenExitButtonWidget) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Exit FullScreen"));
                } else if (widgetType.equalsIgnoreCase("currentTimeLabel")) {
                    // Label types look up their font asset by the "fontAsset" name. If the lookup
                    // returns an asset of another type, the cast throws ClassCastException, which
                    // escapes, because only JSONException is caught around the loop.
                    widget = new CurrentTimeFont();
                    ( (CurrentTimeFont) widget ).setFontAsset((AssetFontFormat) SkinManager.findAssetByName(jsonWidget.optString("fontAsset"), assets));
                } else if (widgetType.equalsIgnoreCase("remainingTimeLabel")) {
                    widget = new RemainingTimeLabel();
                    ( (RemainingTimeLabel) widget ).setFontAsset((AssetFontFormat) SkinManager.findAssetByName(jsonWidget.optString("fontAsset"), assets));
                } else if (widgetType.equalsIgnoreCase("label")) {
                    // A label's text defaults to "" when the key is absent.
                    widget = new LabelWidget();
                    ( (LabelWidget) widget ).setText(jsonWidget.optString("text"));
                    ( (LabelWidget) widget ).setFontAsset((AssetFontFormat) SkinManager.findAssetByName(jsonWidget.optString("fontAsset"), assets));
                } else if (widgetType.equalsIgnoreCase("durationLabel")) {
                    widget = new DurationFont();
                    ( (DurationFont) widget ).setFontAsset((AssetFontFormat) SkinManager.findAssetByName(jsonWidget.optString("fontAsset"), assets));
                } else if (widgetType.equalsIgnoreCase("soundIndicator")) {
                    widget = new SoundIndicatorWidget();
                    // levels lists asset names in order; each lookup result is added as returned,
                    // so levelAssets has exactly as many entries as the array.
                    if (jsonWidget.has("levels")) {
                        ArrayList<BaseAsset> levelAssets = new ArrayList<>();
                        JSONArray levels = jsonWidget.getJSONArray("levels");
                        for (int l = 0; l < levels.length(); l++) {
                            levelAssets.add(SkinManager.findAssetByName(levels.getString(l), assets));
                        }
                        ( (SoundIndicatorWidget) widget ).setAssets(levelAssets);
                    }
                } else if (widgetType.equalsIgnoreCase("volumeBar")) {
                    widget = new VolumeBarWidget();
                    ( (VolumeBarWidget) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Volume Bar"));
                } else if (widgetType.equalsIgnoreCase("SubtitleButton")) {
                    // The "languageNamesAsset" name is resolved and cast, so it must point at an
                    // AssetLanguageNames asset, such as one built from a "languageNames" entry
                    // with a map.
                    widget = new SubtitleButton( imageLoader );
                    ( (SubtitleButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Subtitle"));
                    ( (SubtitleButton) widget ).setAsset( (AssetLanguageNames) SkinManager.findAssetByName(jsonWidget.optString("languageNamesAsset"), assets) );
                    ( (SubtitleButton) widget ).setTitle(jsonWidget.optString("title", "Subtitle"));
                    ( (SubtitleButton) widget ).setOffLabel(jsonWidget.optString("offLabel", "Off"));
                } else if (widgetType.equalsIgnoreCase("SoundtrackButton")) {
                    widget = new SoundtrackButton( imageLoader );
                    ( (SoundtrackButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Soundtracks"));
                    ( (SoundtrackButton) widget ).setAsset( (AssetLanguageNames) SkinManager.findAssetByName(jsonWidget.optString("languageNamesAsset"), assets) );
                    ( (SoundtrackButton) widget ).setTitle(jsonWidget.optString("title", "Soundtracks"));
                } else if (widgetType.equalsIgnoreCase("SoundtrackSubtitleButton")) {
                    // closeOnSelect is passed as its raw string, default "false"; the header
                    // labels default to "Audio" and "Subtitle & CC".
                    widget = new SoundtrackSubtitleButton( imageLoader );
                    ( (SoundtrackSubtitleButton) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Audio & Subtitles"));
                    ( (SoundtrackSubtitleButton) widget ).setEnabled(jsonWidget.optString("closeOnSelect", "false"));
                    ( (SoundtrackSubtitleButton) widget ).setAsset( (AssetLanguageNames) SkinManager.findAssetByName(jsonWidget.optString("languageNamesAsset"), assets) );
                    ( (SoundtrackSubtitleButton) widget ).setTitle(jsonWidget.optString("title", "Audio & Subtitles"));
                    ( (SoundtrackSubtitleButton) widget ).setOnLabel(jsonWidget.optString("audioHeaderLabel", "Audio"));
                    ( (SoundtrackSubtitleButton) widget ).setAlternateLabel(jsonWidget.optString("subtitleHeaderLabel", "Subtitle & CC"));
                    ( (SoundtrackSubtitleButton) widget ).setOffLabel(jsonWidget.optString("offLabel", "Off"));
                } else if (widgetType.equalsIgnoreCase("bufferingOverlay")) {
                    // bufferingOverlay passes the "fadeSteps" and "index" strings to setMessage
                    // and setDetail, each "" when absent.
                    widget = new BufferingOverlayWidget();
                    ( (BufferingOverlayWidget) widget ).setMessage(jsonWidget.optString("fadeSteps"));
                    ( (BufferingOverlayWidget) widget ).setDetail(jsonWidget.optString("index"));
                } else if (widgetType.equalsIgnoreCase("playButtonOverlay")) {
                    // playButtonOverlay passes the "index" and "fadeSteps" strings to setLabel and
                    // setUrl, each "" when absent.
                    widget = new PlayButtonOverlayWidget( imageLoader );
                    ( (PlayButtonOverlayWidget) widget ).setLabel(jsonWidget.optString("index"));
                    ( (PlayButtonOverlayWidget) widget ).setUrl(jsonWidget.optString("fadeSteps"));
                    ( (PlayButtonOverlayWidget) widget ).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Play"));
                } else if (widgetType.equalsIgnoreCase("passengerAnnouncementOverlay")) {
                    widget = new PaOverlayWidget(imageLoader);
                    ((PaOverlayWidget) widget).setAccessibilityLabel(jsonWidget.optString("accessibilityLabel", "Passenger Announcement"));
                } else {
                    // Any unrecognised type still yields a plain widget with an empty default
                    // accessibility label, so an unknown entry never stops the parse.
                    widget = new Widget();
                    widget.setAccessibilityLabel(jsonWidget.optString("accessibilityLabel",""));
                }
                // warningString is used only as the prefix of the states log below.
                warningString = "Type: " + jsonWidget.optString("type", "widget") + " ";

                // check widget has alignment type, if so, set it
                if ( widget instanceof WidgetFont) {
                    ( (WidgetFont) widget).setAlign( jsonWidget.optString("align") );
                }

                //   Widget states

                try {
                    // Only clickable widgets read "states", and all three asset names are
                    // required. Errors here are caught per widget. Example: a states object with
                    // disabledAsset and downAsset but no upAsset sets the first two, then
                    // getString throws; the error is logged and parsing goes on with the same
                    // widget.
                    if( jsonWidget.has("states") ) {
                        if ( widget instanceof WidgetClickable ) {
                            Log.v(TAG, warningString
                                    + jsonWidget.optString("disabledAsset", ""));

                            ((WidgetClickable) widget).getClickStates().setDisabledAsset(SkinManager
                                    .findAssetByName(jsonWidget.getJSONObject("states").getString("disabledAsset"), assets));

                            ((WidgetClickable) widget).getClickStates().setDownAsset(SkinManager
                                    .findAssetByName(jsonWidget.getJSONObject("states").getString("downAsset"), assets));

                            ((WidgetClickable) widget).getClickStates().setUpAsset(SkinManager
                                    .findAssetByName(jsonWidget.getJSONObject("states").getString("upAsset"), assets));

                        }
                    }
                } catch( Exception e ) {
                    Log.e(TAG, "Error while parsing Type: " + jsonWidget.optString("type", "widget") + ": " + e.getMessage() );
                }

                //   Scrubber widget

                if( widget instanceof WidgetScrubbable ) {
                    ( (WidgetScrubbable) widget ).setProgressAsset(SkinManager
                            .findAssetByName(jsonWidget.optString("progressAsset"), assets));

                    // Unlike states, the scrubber block sits outside the inner try, so a scrubber
                    // object missing any of its three asset names throws JSONException and makes
                    // parseWidgets return null. height and width are optional strings.
                    if (jsonWidget.has("scrubber")) {
                        ( (WidgetScrubbable) widget).getScrubber().setDisabledAsset(SkinManager
                                .findAssetByName(jsonWidget.getJSONObject("scrubber").getString
                                        ("disabledAsset"), assets));
                        ( (WidgetScrubbable) widget).getScrubber().setDownAsset(SkinManager
                                .findAssetByName(jsonWidget.getJSONObject("scrubber").getString
                                        ("downAsset"), assets));
                        ( (WidgetScrubbable) widget).getScrubber().setUpAsset(SkinManager
                                .findAssetByName(jsonWidget.getJSONObject("scrubber").getString
                                        ("upAsset"), assets));
                        ( (WidgetScrubbable) widget).getScrubber().setHeight(jsonWidget
                                .getJSONObject("scrubber").optString("height"));
                        ( (WidgetScrubbable) widget).getScrubber().setWidth(jsonWidget
                                .getJSONObject("scrubber").optString("width"));
                    }
                    ( (WidgetScrubbable) widget).setTrackAsset(SkinManager
                            .findAssetByName(jsonWidget.optString("trackAsset"), assets));
                    ( (WidgetScrubbable) widget).setTrackHeight(jsonWidget.optString("trackHeight"));
                }

                // recursively parse sub-widgets
                if( jsonWidget.has("widgets") ) {
                    // The child array is turned back into a string and reparsed by this same
                    // method, so children are built and generated before the parent's own
                    // attributes are set. A JSONException inside the children makes this call
                    // return null, and that null becomes the parent's widget list.
                    widget.setWidgets(parseWidgets(playerId, jsonWidget.getJSONArray("widgets").toString(), assets, imageLoader));
                }

                // set common widget attributes

                widget.setPlayerId( playerId );

                // Missing size and position values become "-1" and missing percentages become "0";
                // all are stored as strings for the widget to interpret.
                widget.setId( jsonWidget.optString("id") );
                widget.setHeight( jsonWidget.optString("height","-1") );
                widget.setPercentHeight( jsonWidget.optString("percentHeight","0") );
                widget.setWidth( jsonWidget.optString("width","-1") );
                widget.setPercentWidth( jsonWidget.optString("percentWidth","0") );
                widget.setTop( jsonWidget.optString("top","-1") );
                widget.setLeft( jsonWidget.optString("left","-1") );
                widget.setRight( jsonWidget.optString("right","-1") );
                widget.setBottom( jsonWidget.optString("bottom","-1") );

                // This log falls back to "0" for absent position and size, while the setters above
                // received "-1", so a logged 0 may mean the key was missing.
                Log.i(TAG, "Type: " + jsonWidget.optString("type", "widget")
                        + ", top " + jsonWidget.optString("top", "0")
                        + ", left " + jsonWidget.optString("left", "0")
                        + ", right " + jsonWidget.optString("right", "0")
                        + ", bottom " + jsonWidget.optString("bottom", "0")
                        + ", height " + jsonWidget.optString("height", "0")
                        + ", width " + jsonWidget.optString("width", "0")
                        + " , percentWidth" + jsonWidget.optString("percentWidth", "0")
                        + ", percentHeight " + widget.getPercentHeight()
                        + ", vertical align " + jsonWidget.optString("verticalAlign", "0")
                        + ", horizontal align " + jsonWidget.optString("horizontalAlign", "0")
                        + ", paddingBottom " + jsonWidget.optString("paddingBottom", "0")
                        + ", padingLeft " + jsonWidget.optString("paddingLeft", "0")
                        + ", paddingRight " + jsonWidget.optString("paddingRight", "0")
                        + " , paddingTop " + jsonWidget.optString("paddingTop", "0")
                        + " , accessibilityLabel " + jsonWidget.optString("accessibilityLabel", ""));

                // backgroundAsset is looked up for every widget type, with "" as the name when the
                // key is absent.
                widget.setBackgroundAsset(SkinManager.findAssetByName
                        (jsonWidget.optString("backgroundAsset"), assets));
                // Padding defaults to "0" and the two alignments to "", unlike the "-1" used for
                // size and position.
                widget.setPaddingBottom( jsonWidget.optString("paddingBottom", "0") );
                widget.setPaddingLeft( jsonWidget.optString("paddingLeft", "0") );
                widget.setPaddingRight( jsonWidget.optString("paddingRight", "0") );
                widget.setPaddingTop( jsonWidget.optString("paddingTop", "0") );
                widget.setVerticalAlign( jsonWidget.optString("verticalAlign") );
                widget.setHorizontalAlign( jsonWidget.optString("horizontalAlign") );

                // generate runs after every setter, including setWidgets, so it sees the widget's
                // complete configuration and its already generated children.
                widget.generate();
                widgets.add(widget);
            }

            return widgets;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
