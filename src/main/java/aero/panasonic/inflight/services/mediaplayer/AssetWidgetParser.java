/*
 * Turns a skin description in JSON into typed asset objects and a tree of player widgets.
 * parseAssets reads the "assets" object into a list of BaseAsset subclasses and stores the skin's
 * "baseUrl" on the instance. parseWidgets reads a JSON array of widget descriptions, picks a
 * Widget subclass per "type", and resolves asset names against the list that parseAssets returned,
 * so assets must be parsed first and that list passed in. Nested "widgets" arrays recurse into
 * parseWidgets. A JSONException from either method makes it log and return null instead of a
 * partial list. The constructor also registers four widget type names in a static list shared by
 * every instance.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.streaming.R;
import aero.panasonic.inflight.services.utils.Log;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the context handed to created widgets and the base URL from the last
 * parseAssets call, so one parser serves one skin at a time.
 */
class AssetWidgetParser {
    private static String TAG = "\u1540";
    /**
     * Static, so the list is shared by every parser in the process and is never cleared; entries
     * are only appended by the constructor.
     */
    static ArrayList<String> widgetTypeNames = new ArrayList<>();
    /**
     * Starts empty and is replaced on each parseAssets call, so a relative bitmap URL is prefixed
     * with the base URL of the most recent skin parsed.
     */
    private String baseUrl = "";
    /**
     * May be null; every accessibility-label default in parseWidgets checks for a null context or
     * resources before reading a string resource.
     */
    private Context mContext;

    AssetWidgetParser(Context context) {
        this.mContext = context;
        // The contains checks stop a second or later parser from adding the same four names again,
        // so the shared list holds each name once however many parsers are built.
        if (!widgetTypeNames.contains("autoHideWidget")) widgetTypeNames.add("autoHideWidget");
        if (!widgetTypeNames.contains("widget")) widgetTypeNames.add("widget");
        if (!widgetTypeNames.contains("bufferingOverlay")) widgetTypeNames.add("bufferingOverlay");
        if (!widgetTypeNames.contains("passengerAnnouncementOverlay")) widgetTypeNames.add("passengerAnnouncementOverlay");
    }

    /**
     * Walks every key of the "assets" object and builds one asset per recognised "type", named
     * after its key. It returns an empty list when "assets" is absent or has no keys, and null
     * when any JSONException is raised, such as bad JSON or an entry with no "type".
     */
    final ArrayList<BaseAsset> parseAssets(String skinJson) {
        ArrayList<BaseAsset> assets = new ArrayList<>();
        Log.v(TAG, "Skinjson in parseAssets" + skinJson);
        try {
            // Malformed text throws here and the method returns null, so callers must handle null
            // as well as an empty list.
            JSONObject object = new JSONObject(skinJson);
            JSONObject assetsObject = object.optJSONObject("assets");
            // The base URL is read before any asset, so every relative URL in this skin sees the
            // same prefix; a skin without "baseUrl" resets it to "".
            this.baseUrl = object.optString("baseUrl", "");
            Log.v(TAG, "BaseUrl in SetSkin" + this.baseUrl);
            // A missing or non-object "assets" value gives optJSONObject null, and the method
            // returns the still-empty list rather than null.
            if (assetsObject != null) {
                if (assetsObject.names() != null) {
                    Log.v(TAG, "asset keys: " + assetsObject.names());
                    for (int i = 0; i < assetsObject.names().length(); i++) {
                        // getJSONObject throws when a value under an asset key is not an object,
                        // which aborts the whole parse with a null result.
                        JSONObject assetObject = assetsObject.getJSONObject(assetsObject.names().getString(i));
                        // "type" is required on every asset: getString throws if it is missing,
                        // and the comparisons here and below ignore case, so "BitmapFile" and
                        // "bitmapfile" both match.
                        if (assetObject.getString("type").equalsIgnoreCase("bitmapFile")) {
                            AssetBitmapFile bitmapAsset = new AssetBitmapFile();
                            bitmapAsset.setName(assetsObject.names().getString(i));
                            // Without a "url" key the asset is still added, with its URL left at
                            // whatever AssetBitmapFile starts with.
                            if (assetObject.has("url")) {
                                Log.v(TAG, "Bitmap Asset: background Asset = " + bitmapAsset.getName() + ", url = " + assetObject.getString("url"));
                                String bitmapAssetUrl = assetObject.getString("url");
                                // Relative URLs are resolved against the skin's base URL
                                if (!(bitmapAssetUrl.contains("http") || bitmapAssetUrl.contains("https"))) {
                                    // For example, baseUrl "B/" and url "img/a.png" give
                                    // "B/img/a.png"; the prefix is joined as is, so the base URL
                                    // must carry its own trailing separator.
                                    bitmapAssetUrl = this.baseUrl + bitmapAssetUrl;
                                }
                                bitmapAsset.setUrl(bitmapAssetUrl);
                            }
                            if (assetObject.has("clip")) {
                                JSONArray clipArray = assetObject.getJSONArray("clip");
                                // The clip array is read by position: 0 left, 1 top, 2 width, 3 height.
                                // Fewer than four elements throws, so the whole parse returns
                                // null.
                                bitmapAsset.setClipLeft(clipArray.getInt(0));
                                bitmapAsset.setClipTop(clipArray.getInt(1));
                                bitmapAsset.setClipWidth(clipArray.getInt(2));
                                bitmapAsset.setClipHeight(clipArray.getInt(3));
                            }
                            // Added even when neither "url" nor "clip" is present, so a bare entry
                            // still yields a named asset.
                            assets.add(bitmapAsset);
                        } else if (assetObject.getString("type").equalsIgnoreCase("bitmapBase64")) {
                            Base64Asset base64Asset = new Base64Asset();
                            base64Asset.setName(assetsObject.names().getString(i));
                            // The Base64 text is stored as given, with no decoding or check at
                            // this stage.
                            if (assetObject.has("data")) {
                                Log.v(TAG, "Bitmap Asset: background Asset = " + base64Asset.getName() + ", data = " + assetObject.getString("data"));
                                base64Asset.setBase64Data(assetObject.getString("data"));
                            }
                            if (assetObject.has("clip")) {
                                JSONArray clipArray2 = assetObject.getJSONArray("clip");
                                // The same positions as in the bitmap-file branch.
                                base64Asset.setClipLeft(clipArray2.getInt(0));
                                base64Asset.setClipTop(clipArray2.getInt(1));
                                base64Asset.setClipWidth(clipArray2.getInt(2));
                                base64Asset.setClipHeight(clipArray2.getInt(3));
                            }
                            // Added whether or not "data" or "clip" was present.
                            assets.add(base64Asset);
                        } else if (assetObject.getString("type").equalsIgnoreCase("gradient")) {
                            AssetGradient gradientAsset = new AssetGradient();
                            gradientAsset.setName(assetsObject.names().getString(i));
                            Log.v(TAG, "Gradient Asset: background Asset = " + gradientAsset.getName() + ", ratios");
                            if (assetObject.has("ratios")) {
                                // Each element must be an integer or numeric text; for example [0,
                                // 100] becomes the list 0, 100, and a non-numeric element throws,
                                // so the parse returns null.
                                JSONArray stopsArray = assetObject.getJSONArray("ratios");
                                List<Integer> stops = new ArrayList<>();
                                for (int stopCounter = 0; stopCounter < stopsArray.length(); stopCounter++) {
                                    stops.add(stopsArray.getInt(stopCounter));
                                }
                                gradientAsset.setRatios(stops);
                            }
                            if (assetObject.has("direction")) {
                                Log.v(TAG, "Gradient Asset: background Asset = " + gradientAsset.getName() + ", direction = " + assetObject.getString("direction"));
                                gradientAsset.setDirection(assetObject.getString("direction"));
                            }
                            if (assetObject.has("degrees")) {
                                Log.v(TAG, "Gradient Asset: background Asset = " + gradientAsset.getName() + ", degrees = " + assetObject.getString("degrees"));
                                // The value is logged with getString but stored with getInt, so a
                                // numeric string such as "90" is accepted, while text like
                                // "ninety" throws and returns null.
                                gradientAsset.setDegrees(assetObject.getInt("degrees"));
                            }
                            if (assetObject.has("colors")) {
                                Log.v(TAG, "Gradient Asset: background Asset = " + gradientAsset.getName() + ", colors = " + assetObject.getString("colors"));
                                // Colours are kept as strings in array order; their format is not
                                // checked here.
                                JSONArray colorArray = assetObject.getJSONArray("colors");
                                List<String> colors = new ArrayList<>();
                                for (int colorCounter = 0; colorCounter < colorArray.length(); colorCounter++) {
                                    colors.add(colorArray.getString(colorCounter));
                                }
                                gradientAsset.setColors(colors);
                            }
                            if (assetObject.has("borderRadius")) {
                                // The "borderRadius" integers are collected in order and stored
                                // through setStops, so [4, 4, 0, 0] gives a four-element stop
                                // list; any length is accepted, including empty.
                                JSONArray borderArray = assetObject.getJSONArray("borderRadius");
                                List<Integer> stops2 = new ArrayList<>();
                                for (int stopCounter2 = 0; stopCounter2 < borderArray.length(); stopCounter2++) {
                                    stops2.add(borderArray.getInt(stopCounter2));
                                }
                                gradientAsset.setStops(stops2);
                                Log.v(TAG, "Gradient Asset: background Asset = " + gradientAsset.getName() + ", borderRadius = " + gradientAsset.getStops());
                            }
                            assets.add(gradientAsset);
                        } else if (assetObject.getString("type").equalsIgnoreCase("color")) {
                            AssetColor colorAsset = new AssetColor();
                            colorAsset.setName(assetsObject.names().getString(i));
                            if (assetObject.has("color")) {
                                Log.v(TAG, "Color Asset: background Asset = " + colorAsset.getName() + ", color = " + assetObject.getString("color"));
                                // Alpha is only read when "color" is present; it defaults to "1",
                                // so an opaque colour needs no "alpha" key.
                                colorAsset.setColorHex(assetObject.getString("color"));
                                // Float.valueOf throws NumberFormatException for non-numeric alpha
                                // text, which the JSONException handler does not catch, so it
                                // escapes parseAssets.
                                colorAsset.setAlpha(Float.valueOf(assetObject.optString("alpha", "1")).floatValue());
                            }
                            if (assetObject.has("borderRadius")) {
                                // Positions are read in order: 0 into setOffsetX, 1 into
                                // setShadowOffsetX, 2 into setOffsetY, 3 into setShadowOffsetY.
                                // Fewer than four elements throws and the parse returns null.
                                JSONArray offsetArray = assetObject.getJSONArray("borderRadius");
                                colorAsset.setOffsetX(offsetArray.getInt(0));
                                colorAsset.setShadowOffsetX(offsetArray.getInt(1));
                                colorAsset.setOffsetY(offsetArray.getInt(2));
                                colorAsset.setShadowOffsetY(offsetArray.getInt(3));
                            }
                            // Width and height are independent and optional; each is read with
                            // getInt, so non-numeric values throw and return null.
                            if (assetObject.has("width")) {
                                colorAsset.setWidth(assetObject.getInt("width"));
                            }
                            if (assetObject.has("height")) {
                                colorAsset.setHeight(assetObject.getInt("height"));
                            }
                            assets.add(colorAsset);
                        } else if (assetObject.getString("type").equalsIgnoreCase("fontFormat")) {
                            AssetFontFormat fontFormatAsset = new AssetFontFormat();
                            fontFormatAsset.setName(assetsObject.names().getString(i));
                            // The size and colour are only read when "font" is present, so a
                            // fontFormat entry without "font" yields an asset with nothing set but
                            // its name.
                            if (assetObject.has("font")) {
                                Log.v(TAG, "Font Asset: background Asset = " + fontFormatAsset.getName() + ", font = " + assetObject.getString("font"));
                                fontFormatAsset.setFont(assetObject.getString("font"));
                                // Once "font" is present, "fontSize" is required: a missing key
                                // throws JSONException and returns null, and text that is not an
                                // integer throws NumberFormatException, which escapes this method.
                                fontFormatAsset.setSize(Integer.valueOf(assetObject.getString("fontSize")).intValue());
                                // Defaults to "#000000" when no colour is given.
                                fontFormatAsset.setColor(assetObject.optString("color", "#000000"));
                                // Writes the font a second time; since "font" is known to be
                                // present, the last write holds the same value as the first.
                                fontFormatAsset.setFont(assetObject.optString("font", ""));
                            }
                            assets.add(fontFormatAsset);
                        } else if (assetObject.getString("type").equalsIgnoreCase("languageNames")) {
                            // An entry without "map" is skipped with no log and no asset, unlike
                            // an unknown type, which is logged.
                            if (assetObject.has("map")) {
                                // The whole "map" object goes to the AssetLanguageNames
                                // constructor; what it reads from it is decided there.
                                AssetLanguageNames languageNames = new AssetLanguageNames(assetObject.getJSONObject("map"));
                                languageNames.setName(assetsObject.names().getString(i));
                                Log.v(TAG, "LanguageNames Asset = " + languageNames.getName() + ", map = " + assetObject.getJSONObject("map"));
                                Log.v(TAG, "Language Names Asset: = " + languageNames.toString());
                                assets.add(languageNames);
                            }
                        } else {
                            // An unknown type is logged and skipped, and the loop carries on with
                            // the next key.
                            Log.e(TAG, "Unrecognised asset type: " + assetObject.getString("type"));
                        }
                    }
                }
            }
            // Holds the assets in the order the keys came from names(), with skipped entries left
            // out.
            return assets;
        } catch (JSONException e) {
            Log.exception(e);
            // Any JSON error discards every asset built so far, so the caller sees null rather
            // than a partial list.
            return null;
        }
    }

    /**
     * Builds one Widget per array element, configures it by type, applies shared layout properties
     * and calls generate on it. Asset names are resolved through SkinManager.getAsset against the
     * given list, and children are built by recursion. Returns null on any JSONException raised
     * outside the states block.
     */
    final ArrayList<Widget> parseWidgets(String playerId, String widgetsArray, ArrayList<BaseAsset> assets, ImageLoader mImageLoader) {
        Widget widget;
        ArrayList<Widget> widgets = new ArrayList<>();
        try {
            // The widget list arrives as JSON array text, which is why nested arrays are turned
            // back into strings for the recursive call.
            JSONArray widgetsJsonArray = new JSONArray(widgetsArray);
            Log.v(TAG, "widget keys: " + widgetsJsonArray.length());
            Log.v(TAG, "Asset keys: " + widgetsJsonArray.length());
            for (int widgetCounter = 0; widgetCounter < widgetsJsonArray.length(); widgetCounter++) {
                JSONObject widgetObject = widgetsJsonArray.getJSONObject(widgetCounter);
                // A missing "type" defaults to "widgets", which matches no branch and falls
                // through to a plain Widget with an empty accessibility label.
                String widgetType = widgetObject.optString("type", "widgets");
                // Types are compared ignoring case, except for "stopButton" and "skipAdvertisement
                // Button", which use equals and so match only with that exact case.
                if (widgetType.equalsIgnoreCase("widget")) {
                    widget = new Widget(this.mContext, mImageLoader);
                    // The delay stays a string and defaults to "-1" when absent.
                    widget.setWidgetAutohideDelay(widgetObject.optString("delay", "-1"));
                } else if (widgetType.equalsIgnoreCase("autoHideWidget")) {
                    // The "delay" value, default "3", is passed to setText on the auto-hide
                    // widget.
                    widget = new AutoHideWidget(this.mContext, mImageLoader);
                    ((AutoHideWidget) widget).setText(widgetObject.optString("delay", "3"));
                } else if (widgetType.equalsIgnoreCase("scrubBar")) {
                    widget = new ScrubBarWidget(this.mContext, mImageLoader);
                    // The label is resolved in three tiers: the JSON "accessibilityLabel" if
                    // present, else the localized string resource when the context and resources
                    // exist and the string is non-empty, else the hard-coded English text. The
                    // same pattern recurs in the branches below.
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.scrub_bar_accessibility_label).isEmpty()) ? "Scrub Bar" : this.mContext.getResources().getString(R.string.scrub_bar_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("hyperlinkbutton")) {
                    // The hyperlink target comes from "url", and optString gives "" when the key
                    // is absent.
                    widget = new HyperlinkButton(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.hyper_link_accessibility_label).isEmpty()) ? "Hyperlink" : this.mContext.getResources().getString(R.string.hyper_link_accessibility_label)));
                    ((HyperlinkButton) widget).setUrl(widgetObject.optString("url"));
                } else if (widgetType.equalsIgnoreCase("playButton")) {
                    widget = new PlayButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.play_accessibility_label).isEmpty()) ? "Play" : this.mContext.getResources().getString(R.string.play_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("pauseButton")) {
                    widget = new PauseButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.pause_accessibility_label).isEmpty()) ? "Pause" : this.mContext.getResources().getString(R.string.pause_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("nextButton")) {
                    widget = new NextButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.next_accessibility_label).isEmpty()) ? "Next" : this.mContext.getResources().getString(R.string.next_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("previousButton")) {
                    widget = new PreviousButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.previous_accessibility_label).isEmpty()) ? "Previous" : this.mContext.getResources().getString(R.string.previous_accessibility_label)));
                } else if (widgetType.equals("stopButton")) {
                    widget = new StopButton(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.stop_accessibility_label).isEmpty()) ? "Stop" : this.mContext.getResources().getString(R.string.stop_accessibility_label)));
                } else if (widgetType.equals("skipAdvertisementButton")) {
                    widget = new SkipAdvertisementButton(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.skip_ad_accessibility_label).isEmpty()) ? "Skip Advertisement" : this.mContext.getResources().getString(R.string.skip_ad_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("fullScreenEnterButton")) {
                    widget = new FullscreenEnterButton(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.enter_fullscreen_accessibility_label).isEmpty()) ? "Enter FullScreen" : this.mContext.getResources().getString(R.string.enter_fullscreen_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("fullScreenExitButton")) {
                    widget = new FullscreenExitButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.exit_fullscreen_accessibility_label).isEmpty()) ? "Exit FullScreen" : this.mContext.getResources().getString(R.string.exit_fullscreen_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("currentTimeLabel")) {
                    // The font asset is cast to AssetFontFormat; a name that resolves to another
                    // asset type throws ClassCastException, which the JSONException handler does
                    // not catch.
                    widget = new CurrentTimeLabelWidget(this.mContext, mImageLoader);
                    ((CurrentTimeLabelWidget) widget).setFontAsset((AssetFontFormat) SkinManager.getAsset(widgetObject.optString("fontAsset"), assets));
                    ((CurrentTimeLabelWidget) widget).setFormat(widgetObject.optString("format"));
                } else if (widgetType.equalsIgnoreCase("remainingTimeLabel")) {
                    widget = new RemainingTimeLabelWidget(this.mContext, mImageLoader);
                    ((RemainingTimeLabelWidget) widget).setFontAsset((AssetFontFormat) SkinManager.getAsset(widgetObject.optString("fontAsset"), assets));
                    ((RemainingTimeLabelWidget) widget).setFormat(widgetObject.optString("format"));
                } else if (widgetType.equalsIgnoreCase("label")) {
                    widget = new LabelWidget(this.mContext, mImageLoader);
                    ((LabelWidget) widget).setText(widgetObject.optString("text"));
                    ((LabelWidget) widget).setFontAsset((AssetFontFormat) SkinManager.getAsset(widgetObject.optString("fontAsset"), assets));
                } else if (widgetType.equalsIgnoreCase("durationLabel")) {
                    widget = new DurationLabel(this.mContext, mImageLoader);
                    ((DurationLabel) widget).setFontAsset((AssetFontFormat) SkinManager.getAsset(widgetObject.optString("fontAsset"), assets));
                    ((DurationLabel) widget).setFormat(widgetObject.optString("format"));
                } else if (widgetType.equalsIgnoreCase("soundIndicator")) {
                    widget = new SoundIndicatorWidget(this.mContext, mImageLoader);
                    // Each level name is resolved in array order, so the list order given to
                    // setAssets matches the JSON order.
                    if (widgetObject.has("levels")) {
                        ArrayList<BaseAsset> levels = new ArrayList<>();
                        JSONArray levelsArray = widgetObject.getJSONArray("levels");
                        for (int levelCounter = 0; levelCounter < levelsArray.length(); levelCounter++) {
                            levels.add(SkinManager.getAsset(levelsArray.getString(levelCounter), assets));
                        }
                        ((SoundIndicatorWidget) widget).setAssets(levels);
                    }
                } else if (widgetType.equalsIgnoreCase("volumeBar")) {
                    widget = new VolumeBar(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.volume_bar_accessibility_label).isEmpty()) ? "Volume Bar" : this.mContext.getResources().getString(R.string.volume_bar_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("SubtitleButton")) {
                    // Title, off and closed-caption labels each follow the same three-tier
                    // fallback as the accessibility label, and the language-name asset is cast to
                    // AssetLanguageNames.
                    widget = new SubtitleButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.subtitle_accessibility_label).isEmpty()) ? "Subtitle" : this.mContext.getResources().getString(R.string.subtitle_accessibility_label)));
                    ((SubtitleButtonWidget) widget).setLanguageAsset((AssetLanguageNames) SkinManager.getAsset(widgetObject.optString("languageNamesAsset"), assets));
                    ((SubtitleButtonWidget) widget).setTitle(widgetObject.optString("title", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.subtitle_title).isEmpty()) ? "Subtitle" : this.mContext.getResources().getString(R.string.subtitle_title)));
                    ((SubtitleButtonWidget) widget).setOffLabel(widgetObject.optString("offLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.subtitle_off_label).isEmpty()) ? "Off" : this.mContext.getResources().getString(R.string.subtitle_off_label)));
                    ((SubtitleButtonWidget) widget).setOnLabel(widgetObject.optString("ccLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.closed_caption_label).isEmpty()) ? "Closed Caption" : this.mContext.getResources().getString(R.string.closed_caption_label)));
                } else if (widgetType.equalsIgnoreCase("SoundtrackButton")) {
                    widget = new SoundtrackButton(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.soundtrack_accessibility_label).isEmpty()) ? "Soundtracks" : this.mContext.getResources().getString(R.string.soundtrack_accessibility_label)));
                    ((SoundtrackButton) widget).setLanguageAsset((AssetLanguageNames) SkinManager.getAsset(widgetObject.optString("languageNamesAsset"), assets));
                    ((SoundtrackButton) widget).setTitle(widgetObject.optString("title", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.soundtrack_title).isEmpty()) ? "Soundtracks" : this.mContext.getResources().getString(R.string.soundtrack_title)));
                } else if (widgetType.equalsIgnoreCase("SoundtrackSubtitleButton")) {
                    // Configures both audio and subtitle headings; every label falls back through
                    // JSON, then string resource, then English text.
                    widget = new SoundtrackSubtitleButton(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.audio_subtitle_accessibility_label).isEmpty()) ? "Audio & Subtitles" : this.mContext.getResources().getString(R.string.audio_subtitle_accessibility_label)));
                    ((SoundtrackSubtitleButton) widget).setEnabledProperty(widgetObject.optString("closeOnSelect", "false"));
                    ((SoundtrackSubtitleButton) widget).setLanguageAsset((AssetLanguageNames) SkinManager.getAsset(widgetObject.optString("languageNamesAsset"), assets));
                    ((SoundtrackSubtitleButton) widget).setTitle(widgetObject.optString("title", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.audio_subtitle_title).isEmpty()) ? "Audio & Subtitles" : this.mContext.getResources().getString(R.string.audio_subtitle_title)));
                    ((SoundtrackSubtitleButton) widget).setAudioLabel(widgetObject.optString("audioHeaderLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.audio_header_label).isEmpty()) ? "Audio" : this.mContext.getResources().getString(R.string.audio_header_label)));
                    ((SoundtrackSubtitleButton) widget).setSubtitleLabel(widgetObject.optString("subtitleHeaderLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.subtitle_header_label).isEmpty()) ? "Subtitle & CC" : this.mContext.getResources().getString(R.string.subtitle_header_label)));
                    ((SoundtrackSubtitleButton) widget).setOffLabel(widgetObject.optString("offLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.subtitle_off_label).isEmpty()) ? "Off" : this.mContext.getResources().getString(R.string.subtitle_off_label)));
                    ((SoundtrackSubtitleButton) widget).setOnLabel(widgetObject.optString("ccLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.closed_caption_label).isEmpty()) ? "Closed Caption" : this.mContext.getResources().getString(R.string.closed_caption_label)));
                } else if (widgetType.equalsIgnoreCase("closedCaptionButton")) {
                    widget = new ClosedCaptionButtonWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.closed_caption_label).isEmpty()) ? "Closed Caption" : this.mContext.getResources().getString(R.string.closed_caption_label)));
                } else if (widgetType.equalsIgnoreCase("bufferingOverlay")) {
                    // "fadeSteps" is passed to setOverlayText and "index" to setOverlayTitle, each
                    // "" when absent.
                    widget = new BufferingOverlayWidget(this.mContext, mImageLoader);
                    ((BufferingOverlayWidget) widget).setOverlayText(widgetObject.optString("fadeSteps"));
                    ((BufferingOverlayWidget) widget).setOverlayTitle(widgetObject.optString("index"));
                } else if (widgetType.equalsIgnoreCase("playButtonOverlay")) {
                    // Here "index" goes to setSecondaryLabel and "fadeSteps" to setPrimaryLabel,
                    // then the label defaults to the play string.
                    widget = new PlayButtonOverlayWidget(this.mContext, mImageLoader);
                    ((PlayButtonOverlayWidget) widget).setSecondaryLabel(widgetObject.optString("index"));
                    ((PlayButtonOverlayWidget) widget).setPrimaryLabel(widgetObject.optString("fadeSteps"));
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.play_accessibility_label).isEmpty()) ? "Play" : this.mContext.getResources().getString(R.string.play_accessibility_label)));
                } else if (widgetType.equalsIgnoreCase("passengerAnnouncementOverlay")) {
                    widget = new OverlayWidget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", (this.mContext == null || this.mContext.getResources() == null || this.mContext.getResources().getString(R.string.pa_accessibility_label).isEmpty()) ? "Passenger Announcement" : this.mContext.getResources().getString(R.string.pa_accessibility_label)));
                } else {
                    // Any other type, including "widgets" and unmatched case variants, becomes a
                    // plain Widget.
                    widget = new Widget(this.mContext, mImageLoader);
                    widget.setAccessibilityLabel(widgetObject.optString("accessibilityLabel", ""));
                }
                // Alignment is applied to any widget implementing WidgetFont, whichever branch
                // created it.
                if (widget instanceof WidgetFont) {
                    ((WidgetFont) widget).setAlign(widgetObject.optString("align"));
                }
                // This inner block catches every Exception, so a malformed "states" object is
                // logged and the widget is still built without those states, unlike errors
                // elsewhere, which abort the parse.
                try {
                    // States are only applied to widgets implementing WidgetClickable; on other
                    // widgets the key is ignored.
                    if (widgetObject.has("states") && (widget instanceof WidgetClickable)) {
                        JSONObject statesObject = widgetObject.getJSONObject("states");
                        if (statesObject.has("disabledAsset")) {
                            ((WidgetClickable) widget).getClickStates().setDisabledAsset(SkinManager.getAsset(statesObject.getString("disabledAsset"), assets));
                        }
                        if (statesObject.has("downAsset")) {
                            ((WidgetClickable) widget).getClickStates().setDownAsset(SkinManager.getAsset(statesObject.getString("downAsset"), assets));
                        }
                        if (statesObject.has("upAsset")) {
                            ((WidgetClickable) widget).getClickStates().setUpAsset(SkinManager.getAsset(statesObject.getString("upAsset"), assets));
                        }
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
                // Unlike the states block, errors here are not contained: a "scrubber" that is not
                // an object throws JSONException and the whole call returns null.
                if (widget instanceof WidgetScrubbable) {
                    if (widgetObject.has("progressAsset")) {
                        ((WidgetScrubbable) widget).setProgressAsset(SkinManager.getAsset(widgetObject.optString("progressAsset"), assets));
                    }
                    if (widgetObject.has("scrubber")) {
                        JSONObject scrubOption = widgetObject.getJSONObject("scrubber");
                        if (scrubOption.has("disabledAsset")) {
                            ((WidgetScrubbable) widget).getThumbHelper().setDisabledAsset(SkinManager.getAsset(scrubOption.getString("disabledAsset"), assets));
                        }
                        if (scrubOption.has("downAsset")) {
                            ((WidgetScrubbable) widget).getThumbHelper().setDownAsset(SkinManager.getAsset(scrubOption.getString("downAsset"), assets));
                        }
                        if (scrubOption.has("upAsset")) {
                            ((WidgetScrubbable) widget).getThumbHelper().setUpAsset(SkinManager.getAsset(scrubOption.getString("upAsset"), assets));
                        }
                        // Thumb height and width are passed on as strings, unparsed.
                        if (scrubOption.has("height")) {
                            ((WidgetScrubbable) widget).getThumbHelper().setHeight(scrubOption.optString("height"));
                        }
                        if (scrubOption.has("width")) {
                            ((WidgetScrubbable) widget).getThumbHelper().setWidth(scrubOption.optString("width"));
                        }
                    }
                    if (widgetObject.has("trackAsset")) {
                        ((WidgetScrubbable) widget).setTrackAsset(SkinManager.getAsset(widgetObject.optString("trackAsset"), assets));
                    }
                    if (widgetObject.has("trackHeight")) {
                        ((WidgetScrubbable) widget).setTrackHeight(widgetObject.optString("trackHeight"));
                    }
                }
                // Nested widgets are parsed recursively with the same player and assets
                if (widgetObject.has("widgets")) {
                    // A JSON error inside the children makes the recursive call return null, which
                    // is set as this widget's child list while the outer parse goes on.
                    widget.setWidgets(parseWidgets(playerId, widgetObject.getJSONArray("widgets").toString(), assets, mImageLoader));
                }
                // These shared properties are set after the type-specific ones and after the
                // children, for every widget.
                widget.setPlayerId(playerId);
                widget.setId(widgetObject.optString("id"));
                // Size and edge offsets default to "-1" and percent sizes to "0", all kept as
                // strings for the widget to interpret.
                widget.setHeight(widgetObject.optString("height", "-1"));
                widget.setPercentHeight(widgetObject.optString("percentHeight", "0"));
                widget.setWidth(widgetObject.optString("width", "-1"));
                widget.setPercentWidth(widgetObject.optString("percentWidth", "0"));
                widget.setTop(widgetObject.optString("top", "-1"));
                widget.setLeft(widgetObject.optString("left", "-1"));
                widget.setRight(widgetObject.optString("right", "-1"));
                widget.setBottom(widgetObject.optString("bottom", "-1"));
                // optString gives "" when "backgroundAsset" is absent, and that empty name is
                // still passed to SkinManager.getAsset.
                widget.setBackgroundAsset(SkinManager.getAsset(widgetObject.optString("backgroundAsset"), assets));
                // Padding defaults to "0" on each side.
                widget.setPaddingBottom(widgetObject.optString("paddingBottom", "0"));
                widget.setPaddingLeft(widgetObject.optString("paddingLeft", "0"));
                widget.setPaddingRight(widgetObject.optString("paddingRight", "0"));
                widget.setPaddingTop(widgetObject.optString("paddingTop", "0"));
                widget.setVerticalAlign(widgetObject.optString("verticalAlign"));
                widget.setHorizontalAlign(widgetObject.optString("horizontalAlign"));
                // Called only once every property, asset and child list has been set, so whatever
                // generate builds sees the complete configuration.
                widget.generate();
                // Widgets keep the order of the JSON array.
                widgets.add(widget);
            }
            // Returns the built widgets; an empty array gives an empty list.
            return widgets;
        } catch (JSONException e) {
            Log.exception(e);
            // Any JSONException outside the states block discards the widgets built so far and
            // yields null.
            return null;
        }
    }
}
