/*
 * Keeps an ordered list of media items and tracks the current item, the one before it and an
 * optional shuffled play order, moving through them according to a repeat mode and a shuffle flag.
 * advanceCurrentItemIndex and decreaseCurrentItemIndex work out a candidate index, and
 * setCurrentItemIndex records it under the repeat rules and notifies listeners. Adding, removing
 * and reordering items adjust the current index, rebuild the shuffle order when shuffle is on and
 * notify listeners. Subtitle and soundtrack choices are kept as asset tags cut out by
 * ASSET_TAG_PATTERN and mapped back to keys of caller-supplied maps. initialize resets the
 * indexes, and remove tears everything down and sets the language maps to null.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PlaylistManager class manages all the media item in a play list
 * It provides API for its clients to add remove media item from the
 * play list and to query the information of the media item contained in the play list.
 */
class PlaylistManager {
    /**
     * Matches a parenthesised tag that starts with three letters or commas (the class also lists a
     * comma) and an underscore, such as "(eng_main)" inside "English (eng_main)". \p{Print} also
     * matches ')', so the greedy star runs to the last closing parenthesis in the text.
     */
    public static final Pattern ASSET_TAG_PATTERN =
            Pattern.compile("\\([a-z,A-Z]{3}_\\p{Print}*\\)");
    private static final String TAG = PlaylistManager.class.getSimpleName();
    /**
     * Sentinel meaning there is no current or previous item; shuffleIndex also starts with it.
     */
    private static int NO_INDEX = -1;
    private ArrayList<IPlayListEventListener> listeners =
            new ArrayList<IPlayListEventListener>();
    /**
     * Holds the play order when shuffle is off; every index field and shuffledIndices entry refers
     * to positions in this list.
     */
    private Vector<MediaItem> mediaList = new Vector<MediaItem>();
    /**
     * 0 plays once, 1 repeats the current item, 2 repeats the whole list, as setCurrentItemIndex
     * and the navigation methods treat these values.
     */
    private int mRepeatMode;
    /**
     * Can be NO_INDEX, and in non-shuffle mode it can sit one past the end after
     * advanceCurrentItemIndex, because only the returned value wraps.
     */
    private int currentItemIndex;
    private int previousItemIndex;
    /**
     * A position inside shuffledIndices, not inside mediaList.
     */
    private int shuffleIndex = NO_INDEX;
    private boolean shuffleMode;
    /**
     * A permutation of mediaList positions with the item current at rebuild time first; null until
     * setShuffleMode(true) first creates it.
     */
    private Vector<Integer> shuffledIndices;
    /**
     * Set by addMediaItems to the URI of the first item of the batch just inserted.
     */
    private String currentMediaUri;
    /**
     * Insert position for the next addMediaItems batch; add and remove reset it to the list size,
     * so batches append unless setAddIndexPosition moves it first.
     */
    private int addIndexPosition;
    /**
     * Maps a key to a value that carries an asset tag; resolveSubtitle replaces its contents.
     */
    private Map<String, String> subtitleMap = new HashMap<String, String>();
    private Map<String, String> soundtrackMap = new HashMap<String, String>();
    /**
     * Asset tag stored by selectSubtitle; flushPlaylist sets it to "".
     */
    private String currentSubtitle;
    private String currentSoundtrack;

    protected PlaylistManager() {
    }

    /**
     * Finds the key of the map whose value contains the asset tag of the given
     * language, falling back to its three-letter code.
     *
     * @param lang
     * @param map
     * @return the matching key, or lang if none matches
     */
    private static String resolveKeyByValue(final String lang,
            Map<String, String> map) {
        // Searches in two passes: first for a value containing the whole tag, then for a value
        // containing only the three characters after the opening parenthesis. Example: lang
        // "English (eng_main)" gives tag "(eng_main)"; {"en": "Eng (eng_stereo)"} has no value
        // containing "(eng_main)" but does contain "eng", so "en" is returned. A miss returns lang
        // unchanged.
        String tag = null;

        if(lang == null) {
            tag = null;
        } else {
            Matcher matcher = ASSET_TAG_PATTERN.matcher(lang);
            if(matcher.find()) {
                tag = matcher.group(); // "(xxx_xxxxx)"
            } else {
                // in case of wrong tag
                tag = lang;
            }
        }

        // resolve key
        if(tag != null && tag.length() > 0) {
            // HashMap iteration order is unspecified, so when several values contain the tag,
            // which key is returned is not fixed.
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getValue().contains(tag)) {
                    return e.getKey();
                }
            }

            // get three-letter language code
            if (tag.length() > 5) {
                String isoCode = tag.substring(1, 4); // "xxx"
                isoCode = isoCode.trim();

                if (isoCode != null && isoCode.length() > 0) {
                    for (Map.Entry<String, String> e : map.entrySet()) {
                        if (e.getValue().contains(isoCode)) {
                            return e.getKey();
                        }
                    }
                }
            }
        }

        return lang;
    }

    /**
     * Resets the indexes, repeat mode, shuffle flag and insert position, but leaves mediaList,
     * listeners, the language maps and shuffleIndex as they are.
     */
    protected final void initialize() {
        Log.v(TAG, "initialize");
        currentItemIndex = PlaylistManager.NO_INDEX;
        previousItemIndex = PlaylistManager.NO_INDEX;
        mRepeatMode = 0;
        shuffleMode = false;

        addIndexPosition = 0;
    }

    /**
     * Closes each item's DRM provider before clearing the list, drops every listener, and sets
     * shuffledIndices and both language maps to null; a later setShuffleMode(true) recreates
     * shuffledIndices, but the maps stay null.
     */
    protected final void remove() {

        currentMediaUri = null;
        listeners.clear();

        for (MediaItem item : mediaList) {
            item.closeDrmProvider();
        }

        mediaList.clear();

        if (shuffledIndices != null) {
            shuffledIndices.clear();
            shuffledIndices = null;
        }

        if (subtitleMap != null) {
            subtitleMap.clear();
            subtitleMap = null;
        }

        if (soundtrackMap != null) {
            soundtrackMap.clear();
            soundtrackMap = null;
        }
    }

    protected final int playlistGetCurrentItemIndex() {
        Log.v(TAG, "Returning mCurrentItemIndex: " + currentItemIndex
                + ", previous item index: " + previousItemIndex);
        return this.currentItemIndex;
    }

    /**
     * @return the current item, the first item if the current index is out of
     *         range, or null if the playlist is empty
     */
    protected final MediaItem getCurrentItem() {
        Log.v(TAG, "Returning mCurrentItem: index= " + currentItemIndex);

        boolean indexInRange = (currentItemIndex >= 0 && currentItemIndex < mediaList
                .size()) ? true : false;

        if (indexInRange) {
            return mediaList.get(currentItemIndex);
        } else {
            if (mediaList.size() > 0) {
                return mediaList.get(0);
            }
        }
        return null;
    }

    protected final int getPreviousItemIndex() {
        Log.v(TAG, "Returning mPreviousItemIndex: " + previousItemIndex);
        return this.previousItemIndex;
    }

    /**
     * Returns null both for an out-of-range index and for a null entry, so callers must check the
     * result.
     */
    protected final MediaItem getMediaItemAt(final int index) {

        Log.v(TAG, "Index for which to get mediaURI: " + index);

        boolean indexInRange = (index >= 0 && index < mediaList.size()) ? true
                : false;

        if (indexInRange) {
            MediaItem mediaItem = mediaList.get(index);

            if (mediaItem != null) {
                Log.v(TAG,
                        "Returning Media Item for uri "
                        + mediaItem.getMediaUri());
                return mediaItem;
            }
        }

        return null;
    }

    /**
     * @param key
     *            one of "mediaURL", "mediaURI" or "mediaParentURI"
     * @return the values of that field for all items in the playlist
     */
    protected final ArrayList<String> getMediaField(final String key) {
        // "mediaURL" reads getMediaId rather than the URI; any other key gives an empty list, and
        // null items are skipped, so the result can be shorter than the playlist.
        ArrayList<String> stringList = new ArrayList<String>();

        Log.v(TAG, "Key is: " + key);

        if (key.equals("mediaURL")) {
            for (MediaItem item : mediaList) {
                if (item != null) {
                    stringList.add(item.getMediaId());
                }
            }
        } else if (key.equals("mediaURI")) {
            for (MediaItem item : mediaList) {
                if (item != null) {
                    stringList.add(item.getMediaUri());
                }
            }
        } else if (key.equals("mediaParentURI")) {
            for (MediaItem item : mediaList) {
                if (item != null) {
                    stringList.add(item.getParentMediaUri());
                }
            }
        }

        Log.v(TAG, "ArrayList is:");

        for (String stringItem : stringList) {
            Log.v(TAG, "value  is:" + stringItem);
        }

        return stringList;
    }

    /**
     * Returns the live Vector itself, so changes a caller makes go straight into the playlist.
     */
    protected final List<MediaItem> getMediaList() {
        Log.v(TAG, "ArrayList is:");

        for (MediaItem item : mediaList) {
            Log.v(TAG, "value  is:" + item.getMediaUri());
        }

        return mediaList;
    }

    /**
     * @param mediaUri
     * @return the index of the last item with this URI, or -1
     */
    protected final int getIndexOfMediaUri(final String mediaUri) {
        Log.v(TAG, "mediaURI is:" + mediaUri);

        // The loop never stops early, so the last matching item wins; i advances only past
        // non-null items.
        int match = -1;
        int i = 0;
        for (MediaItem item : mediaList) {
            if (item != null) {
                String uri = item.getMediaUri();
                if (uri.equals(mediaUri)) {
                    match = i;
                }
                i++;
            }
        }

        Log.v(TAG, "Exists is:" + match);
        return match;
    }

    protected final int playlistGetRepeatMode() {
        return mRepeatMode;
    }

    protected final boolean playlistGetShuffleMode() {
        return shuffleMode;
    }

    /**
     * Sets the current item index according to the repeat mode.
     *
     * @param currentIndex
     *            the new current item index
     * @param playNaturallyEnd
     *            whether the previous item finished playing on its own
     * @return false if the index is invalid or playback wrapped back to the
     *         first item after a natural end
     */
    protected final boolean setCurrentItemIndex(final int currentIndex,
            boolean playNaturallyEnd) {
        // Mode 0 example without shuffle: with 3 items, an advance that wraps to 0 after a natural
        // end stores 0 but returns false. Mode 1 keeps the current item on a natural end and
        // otherwise takes currentIndex unchecked; mode 2 takes it unchecked. Neither updates
        // previousItemIndex. Any other mode changes nothing and returns false. Listeners are
        // notified on every call, whatever the result.
        boolean result = false;
        switch (mRepeatMode) {
        case 0: {

            boolean indexInRange = (currentIndex >= 0 && currentIndex < mediaList
                    .size()) ? true : false;

            if (indexInRange) {
                if (currentIndex != currentItemIndex) {
                    // Previous changes only when the item does, so selecting the same index again
                    // keeps the earlier previous item.
                    previousItemIndex = currentItemIndex;
                }

                currentItemIndex = currentIndex;

                // without repeat, a natural end that returns to the first item stops playback
                if (shuffleMode) {
                    // Entry 0 is the item that was current when the shuffle order was last built,
                    // so reaching it after a natural end means a full shuffled round has played.
                    if (currentItemIndex == shuffledIndices.get(0)) {
                        if (playNaturallyEnd) {
                            result = false;
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    if (currentItemIndex == 0) {
                        if (playNaturallyEnd) {
                            result = false;
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            } else {
                // Error
                result = false;
            }

            break;
        }

        // In mode 1 with a natural end the current item stays, so it repeats; a skip moves to
        // currentIndex.
        case 1: {
            // skip next one past track when repeat mode one and skip forward
            // when not play naturally end, repeat current track when play
            // naturally end
            currentItemIndex = playNaturallyEnd ? currentItemIndex
                    : currentIndex;
            result = true;
            break;
        }

        case 2: {

            currentItemIndex = currentIndex;
            result = true;
            break;
        }

        default:

            break;
        }

        Log.v(TAG, "playlistSetCurrentItemIndex() playNaturallyEnd = " + playNaturallyEnd
                + ", currentIndex = " + currentIndex + ", result = " + result);
        Log.v(TAG, "playlistSetCurrentItemIndex(), mCurrentItemIndex = "
                + currentItemIndex + ", PreviousItemIndex = "
                + previousItemIndex);

        if (listeners != null) {
            for (IPlayListEventListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayListIndexChange();
                }

            }
        }

        return result;
    }

    /**
     * @param mediaItems
     *            items to insert at the current add position
     */
    protected final void addMediaItems(final ArrayList<MediaItem> mediaItems) {

        // Example: adding [A,B] to an empty list sets the indexes to 0 and inserts at 0 and 1,
        // sets currentMediaUri to A's URI and moves the insert position to 2. After
        // setAddIndexPosition(1), adding [C] gives A C B, sets currentMediaUri to C's URI and sets
        // the position to 3. currentItemIndex is not shifted when items go in before it.
        Log.v(TAG, "PlaylistMgr playlistSetInfo: " + mediaList.size()
                + " mCurrentItemIndex: " + currentItemIndex
                + " mPreviousItemIndex: " + previousItemIndex
                + " mIndexPositionToAddMedia: " + addIndexPosition);

        // Set the indexes to 0 if the playlist is empty
        if (mediaList.size() == 0) {
            Log.v(TAG, "Setting the current index to first item");
            previousItemIndex = 0;
            currentItemIndex = 0;
            addIndexPosition = 0;
        }

        if (mediaItems != null) {
            int indexPositionToAddMedia = addIndexPosition;
            Log.v(TAG, "Index position to add media: "
                    + indexPositionToAddMedia);

            for (MediaItem item : mediaItems) {
                Log.d(TAG, "Media ITem added: ");
                // Vector.add throws ArrayIndexOutOfBoundsException if the insert position is
                // beyond the current size.
                mediaList.add(indexPositionToAddMedia, item);

                indexPositionToAddMedia = indexPositionToAddMedia + 1;
            }
        }

        // The URI is read only when the list holds an element at addIndexPosition.
        if (addIndexPosition < mediaList.size()) {
            currentMediaUri = mediaList.get(addIndexPosition).getMediaUri();
        }
        addIndexPosition = mediaList.size();

        Log.v(TAG, "After addition mMediaListInfo.size();: " + mediaList.size());
        Log.v(TAG, "After addition mIndexPositionToAddMedia: "
                + addIndexPosition);

        // Rebuilding puts the new items into the shuffle order and restarts it at shuffleIndex 0.
        if (shuffleMode) {
            shuffleMediaList();
        }

        if (listeners != null) {
            for (IPlayListEventListener listener : listeners) {
                listener.onPlayListChange();
            }
        }
    }

    protected final void setAddIndexPosition(final int index) {
        Log.v(TAG, "Setting the index position to: " + index);

        addIndexPosition = index;
    }

    /**
     * Turning shuffle on rebuilds the order on every call, even if it is already on; turning it
     * off empties the order but leaves shuffleIndex as it was.
     */
    protected final void setShuffleMode(final boolean shuffleMode) {
        this.shuffleMode = shuffleMode;

        if (this.shuffleMode) {
            if (shuffledIndices == null) {
                shuffledIndices = new Vector<Integer>();
            }
            shuffleMediaList();
        } else {
            if (shuffledIndices != null) {
                shuffledIndices.clear();
            }
        }
    }

    /**
     * Repeat mode: none, one, all
     *
     * @param repeatMode
     *            mRepeatMode
     */
    protected final void playlistSetRepeatMode(final int repeatMode) {
        // Takes any value unchecked; values other than 0, 1 and 2 make setCurrentItemIndex change
        // nothing.
        mRepeatMode = repeatMode;
    }

    /**
     * @param index
     * @return true if an item was removed
     */
    protected final boolean playlistRemoveItemByIndex(final int index) {
        // Without shuffle, example with 4 items and current 3: removing 3 makes current 2, or 0 in
        // repeat-all; removing 1 makes current 2. With shuffle, removing the current item moves to
        // the next shuffled entry; if it was last in the shuffle order, it moves to the first
        // entry (repeat-all) or the one before it.
        boolean result = false;

        if (mediaList != null) {

            boolean indexInRange = (index >= 0 && index < mediaList.size()) ? true
                    : false;

            if (indexInRange) {

                Log.v(TAG, "Removing the item at: " + index);

                // adjust index

                if (shuffleMode && index == currentItemIndex) {
                    previousItemIndex = currentItemIndex;

                    // remove last item
                    if (shuffledIndices.get(shuffledIndices.size() - 1) == index) {

                        if (mRepeatMode == 2) {
                            shuffleIndex = 0;
                        } else {
                            shuffleIndex = shuffledIndices.size() - 2;
                        }

                        Log.v(TAG,
                                "playlistRemoveItemByIndex(): mShuffleCurrentIndex = "
                                        + shuffleIndex);

                        // With a one-entry order, size - 2 is -1, so no item stays current.
                        currentItemIndex = shuffleIndex < 0 ? NO_INDEX
                                : shuffledIndices.get(shuffleIndex);
                    } else {
                        shuffleIndex = shuffleIndex + 1;

                        currentItemIndex = shuffledIndices.get(shuffleIndex);
                    }
                }

                if (!shuffleMode && (currentItemIndex == index)
                        && (currentItemIndex == mediaList.size() - 1)) {
                    if (mRepeatMode == 2) {
                        currentItemIndex = 0;
                    } else {
                        currentItemIndex = currentItemIndex - 1;
                    }
                }

                // Runs after the shuffle adjustment too, turning the chosen index into its
                // position once the item is gone.
                if (index < currentItemIndex) {
                    currentItemIndex = currentItemIndex - 1;
                }

                Log.v(TAG,
                        "playlistRemoveItemByIndex(): after removing mCurrentItemIndex = "
                                + currentItemIndex + ", PreviousItemIndex: "
                                + previousItemIndex);

                // remove item
                mediaList.remove(index);
                addIndexPosition = mediaList.size();

                Log.v(TAG, "Setting the index position to add media to: "
                        + addIndexPosition);

                result = true;

                if (listeners != null) {
                    for (IPlayListEventListener listener : listeners) {
                        listener.onPlayListChange();
                    }
                }

            }

            // Rebuilds the order even when the index was out of range and nothing was removed, so
            // the current item moves to the head of a new order.
            if (shuffleMode) {
                shuffleMediaList();
            }
        }

        return result;
    }

    /**
     * Registers an event listener.
     *
     * @param listener
     */
    protected final void addPlayListEventListener(
            final IPlayListEventListener listener) {

        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * @param playNaturallyEnd
     *            whether the current item finished playing on its own
     * @return the index of the next item to play
     */
    protected final int advanceCurrentItemIndex(boolean playNaturallyEnd) {
        // Example without shuffle: with 3 items and current 2, a skip sets previous to 2 and
        // current to 3 and returns 0. currentItemIndex stays 3 until something such as
        // setCurrentItemIndex stores the returned value. In shuffle mode only shuffleIndex and
        // previousItemIndex change. Repeat-one after a natural end returns the item currently
        // selected.
        int currentIndex;

        if (!shuffleMode) {

            // playback completed, repeat the current item
            if (playNaturallyEnd
                    && mRepeatMode == 1) {
                currentIndex = currentItemIndex;
                Log.v(TAG, "advanceCurrentItemIndex..1: " + currentIndex + ", "
                        + currentItemIndex + ", " + previousItemIndex);
            } else {
                previousItemIndex = currentItemIndex;
                currentItemIndex = currentItemIndex + 1;

                currentIndex = currentItemIndex;

                // restart at the beginning
                if (currentIndex >= mediaList.size()) {
                    currentIndex = 0;
                }

                Log.v(TAG, "advanceCurrentItemIndex..2: " + currentIndex + ", "
                        + currentItemIndex + ", " + previousItemIndex);
            }
        } else {

            if (playNaturallyEnd
                    && mRepeatMode == 1) {
                currentIndex = shuffledIndices.get(shuffleIndex);

                // only update the previous index when the item changes
                if (currentIndex != currentItemIndex) {
                    previousItemIndex = currentItemIndex;
                }

                Log.v(TAG, "advanceCurrentItemIndex..3: " + currentIndex + ", "
                        + currentItemIndex + ", " + previousItemIndex);
            } else {
                shuffleIndex = shuffleIndex + 1;

                // restart at the beginning
                if (shuffleIndex >= shuffledIndices.size()) {
                    shuffleIndex = 0;
                }

                currentIndex = shuffledIndices.get(shuffleIndex);

                // only update the previous index when the item changes
                if (currentIndex != currentItemIndex) {
                    previousItemIndex = currentItemIndex;
                }

                Log.v(TAG, "advanceCurrentItemIndex..4: " + currentIndex + ", "
                        + currentItemIndex + ", " + previousItemIndex);
            }
        }

        return currentIndex;
    }

    /**
     * @return the index of the previous item to play
     */
    protected final int decreaseCurrentItemIndex() {
        // Without shuffle, example with 3 items and current 0: current becomes -1 and 2 is
        // returned, with the same split between the stored and the returned value as when
        // advancing. With shuffle, only shuffleIndex moves and wraps, and the current and previous
        // indexes stay as they were. The repeat mode is not consulted.
        int currentIndex;

        if (!shuffleMode) {
            previousItemIndex = currentItemIndex;
            currentItemIndex = currentItemIndex - 1;

            currentIndex = currentItemIndex;

            // wrap around to the last item
            if (currentIndex < 0) {
                currentIndex = mediaList.size() - 1;
            }

        } else {

            shuffleIndex = shuffleIndex - 1;

            // wrap around to the last item
            if (shuffleIndex < 0) {
                shuffleIndex = shuffledIndices.size() - 1;
            }

            currentIndex = shuffledIndices.get(shuffleIndex);
        }

        Log.v(TAG, "decreaseCurrentItemIndex() currentItemIndex = "
                + currentIndex);

        return currentIndex;
    }

    /**
     * Unlike remove, keeps listeners and the language maps, closes no DRM providers and leaves the
     * insert position as it is; addMediaItems resets that position to 0 once the list is empty.
     * With the selections set to "", resolveKeyByValue finds no tag and returns "".
     */
    protected final void flushPlaylist() {
        if (mediaList != null && !mediaList.isEmpty()) {
            mediaList.clear();

            Log.v(TAG, "In flush playlist");
            Log.v(TAG, "Reseting the item index");

            previousItemIndex = currentItemIndex;
            currentItemIndex = NO_INDEX;
        }

        if (shuffledIndices != null) {
            shuffledIndices.clear();
        }

        currentSubtitle = "";

        currentSoundtrack = "";
    }

    /**
     * If lang is a key, stores the tag cut from its value, or the whole value if it has no tag;
     * otherwise stores the tag cut from lang itself. Example: with {"en": "English (eng_cc)"},
     * both "en" and "English (eng_cc)" store "(eng_cc)".
     */
    public final void selectSubtitle(final String lang) {
        String subtitle;

        if (subtitleMap.containsKey(lang)) {
            subtitle = subtitleMap.get(lang);
            if (subtitle != null) {
                Matcher matcher = ASSET_TAG_PATTERN.matcher(subtitle);
                if (matcher.find()) {
                    subtitle = matcher.group(); // "(xxx_xxxx)"
                }
            } else {
                subtitle = null;
            }
        } else {
            if (lang != null) {
                // in case of wrong tag
                subtitle = lang;
                Matcher matcher = ASSET_TAG_PATTERN.matcher(lang);
                if (matcher.find()) {
                    subtitle = matcher.group(); // "(xxx_xxxx)"
                }
            } else {
                subtitle = null;
            }
        }

        currentSubtitle = subtitle;

    }

    // resolve subtitle
    public final String resolveSubtitle(final Map<String, String> map) {

        // A null map keeps the previous contents; otherwise the entries are copied into
        // subtitleMap. The stored selection is then matched against the new values, so a selection
        // carries over to a map with different keys.
        if (map != null) {
            subtitleMap.clear();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                subtitleMap.put(entry.getKey(), entry.getValue());
            }
        }

        return PlaylistManager.resolveKeyByValue(currentSubtitle, subtitleMap);
    }

    /**
     * Same steps as selectSubtitle, applied to soundtrackMap and currentSoundtrack.
     */
    public final void selectSoundtrack(final String lang) {
        String soundtrack;

        if (soundtrackMap.containsKey(lang)) {
            soundtrack = soundtrackMap.get(lang);
            if (soundtrack != null) {
                Matcher matcher = ASSET_TAG_PATTERN.matcher(soundtrack);
                if (matcher.find()) {
                    soundtrack = matcher.group(); // "(xxx_xxxx)"
                }
            } else {
                soundtrack = null;
            }
        } else {
            if (lang != null) {
                // in case of wrong tag
                soundtrack = lang;
                Matcher matcher = ASSET_TAG_PATTERN.matcher(lang);
                if (matcher.find()) {
                    soundtrack = matcher.group(); // "(xxx_xxxx)"
                }
            } else {
                soundtrack = null;
            }
        }

        currentSoundtrack = soundtrack;
    }

    public final String resolveSoundtrack(final Map<String, String> map) {
        if (map != null) {
            soundtrackMap.clear();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                soundtrackMap.put(entry.getKey(), entry.getValue());
            }
        }

        return PlaylistManager.resolveKeyByValue(currentSoundtrack, soundtrackMap);
    }

    /**
     * Selects the soundtrack and applies it to the current item.
     *
     * @param currentIndex
     *            soundtrack language
     */
    protected final void applySoundtrack(final String currentIndex) {
        // Changes the item only when the language resolves to an existing key, and passes the raw
        // argument rather than the key. currentItemIndex must be in range, since getMediaItemAt
        // returns null otherwise.
        selectSoundtrack(currentIndex);
        String key = resolveKeyByValue(currentIndex, soundtrackMap);
        boolean isKey = soundtrackMap.containsKey(key);

        if (isKey && mediaList.size() > 0) {
            MediaItem item = getMediaItemAt(currentItemIndex);
            item.setSoundTrack(currentIndex);
        }
    }

    /**
     * Selects the subtitle and applies it to the current item.
     *
     * @param currentIndex
     *            subtitle language
     */
    protected final void applySubtitle(final String currentIndex) {
        // Same steps as applySoundtrack, applied to subtitleMap and the item's subtitle.
        selectSubtitle(currentIndex);
        String key = resolveKeyByValue(currentIndex, subtitleMap);
        boolean isKey = subtitleMap.containsKey(key);

        if (isKey && mediaList.size() > 0) {
            MediaItem item = getMediaItemAt(currentItemIndex);
            item.setSubtitle(currentIndex);
        }
    }

    /**
     * Only logs the state; it is static and touches no playlist state.
     */
    public static void enableClosedCaption(final boolean state) {
        Log.v(TAG, "PlaylistManager enableClosedCaption=" + state);
    }

    /**
     * Rebuilds the shuffled order, starting with the current item.
     */
    private void shuffleMediaList() {
        // Builds a permutation by rejection sampling: the current index goes first, then random
        // positions not yet present are added until the sizes match. Example: with 3 items and
        // current 1, the result could be [1, 2, 0]. shuffledIndices must already exist, which
        // setShuffleMode(true) ensures.
        shuffledIndices.clear();
        if (currentItemIndex >= 0) {
            shuffledIndices.add(currentItemIndex);
        }
        shuffleIndex = 0;

        // A fresh unseeded Random is created on every rebuild, so each rebuild gives a new order.
        Random random = new Random();

        while (shuffledIndices.size() < mediaList.size()) {
            int nextRandomIndex;

            do {
                nextRandomIndex = random.nextInt(mediaList.size());
            } while (mediaList.size() > 1
                    && shuffledIndices.contains(nextRandomIndex));

            shuffledIndices.add(nextRandomIndex);
        }

        Log.i(TAG, "length of mediaList: " + mediaList.size()
                + " length of Shuffled list: " + shuffledIndices);
    }

    /**
     * insertBefore counts positions in the original list, and a block moved forward is inserted at
     * insertBefore - length after removal. Example: moving B,C (start 1, length 2) before 4 in A B
     * C D E gives A D B C E. insertBefore above the list size makes addAll throw.
     */
    public final boolean reorderMediaItems(final int startIndex,
            final int length, final int insertBefore) {

        Log.v(TAG, "playlistItemReorderByIndex() startIndex = " + startIndex
                + ", length = " + length + ", insertBefore " + insertBefore);
        Log.v(TAG,
                "playlistItemReorderByIndex() mMediaListInfo.size() = "
                        + mediaList.size());

        int listSize = mediaList.size();

        boolean result = true;

        // Also rejects forward moves longer than insertBefore; for example, start 0, length 2,
        // insertBefore 1 fails.
        if ((startIndex < 0) || (length <= 0)
                || (startIndex + length > listSize) || (insertBefore < 0)
                || (insertBefore > startIndex && length > insertBefore)) {
            result = false;
            Log.v(TAG, "playlistItemReorderByIndex() invalid params");
        } else {
            // save current item
            MediaItem currentItem = mediaList.get(currentItemIndex);

            // move items
            List<MediaItem> movedItems = new ArrayList<MediaItem>(mediaList
                    .subList(startIndex, startIndex + length));
            // removeAll removes by equals, so any other entry equal to a moved item is removed as
            // well.
            mediaList.removeAll(movedItems);
            mediaList.addAll(insertBefore > startIndex ? insertBefore - length
                    : insertBefore, movedItems);

            // get new current index
            previousItemIndex = currentItemIndex;
            // Finds the first item equal to the saved current item at its new position.
            currentItemIndex = mediaList.indexOf(currentItem);

            if (shuffleMode) {
                shuffleMediaList();
            }

            // send playlist index change event
            if (listeners != null) {
                // Listeners get onPlayListIndexChange here, not onPlayListChange.
                for (IPlayListEventListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlayListIndexChange();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Any repeat mode other than 0 always has a next item. Otherwise the position is checked in
     * the shuffle order or the list; for example, with 3 items and current 2, the result is false.
     */
    protected final boolean playlistHasNext() {
        if (mRepeatMode != 0) {
            return true;
        }

        if (shuffleMode) {
            return !(shuffleIndex == shuffledIndices.size() - 1);
        } else {
            return !(currentItemIndex == mediaList.size() - 1);
        }
    }

    /**
     * Mirrors playlistHasNext: any repeat mode other than 0 is always true; otherwise the first
     * position in the shuffle order or the list has no previous item.
     */
    protected final boolean playlistHasPrevious() {
        if (mRepeatMode != 0) {
            return true;
        }

        if (shuffleMode) {
            return !(shuffleIndex == 0);
        } else {
            return !(currentItemIndex == 0);
        }
    }

    /**
     * Check if this mediaitem is current item.
     * 
     * @param mediaItem
     *            media item corresponding a media
     * @return true if mediaItem is the current item otherwise false
     */
    protected final boolean isCurrentItem(final MediaItem mediaItem) {
        // Compares with equals against getCurrentItem, which falls back to the first item when the
        // index is out of range, so the first item counts as current then.
        MediaItem currentMediaItem = getCurrentItem();
        Log.v(TAG, "Current Media item: " + currentMediaItem);

        if (currentMediaItem.equals(mediaItem)) {
            Log.v(TAG, "MediaItem is in playlist at index: " + mediaItem);
            return true;
        }
        Log.v(TAG, "MediaItem is not in playlist at index: " + mediaItem);
        return false;
    }

    /**
     * Replaces the item at currentItemIndex in place; an exception such as an out-of-range index
     * is logged and swallowed.
     */
    protected final synchronized void updateCurrentItem(final MediaItem mediaItem) {
        Log.v(TAG, "MediaItem updated in playlist at index: "
                + currentItemIndex);

        ReentrantLock lock = new ReentrantLock();
        try {
            lock.lock();
            mediaList.remove(currentItemIndex);
            mediaList.add(currentItemIndex, mediaItem);
        } catch (Exception e) {
            Log.exception(e);
        } finally {
            lock.unlock();
        }
    }
}
