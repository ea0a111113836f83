/*
 * Represents one playable item, or a playlist whose children are themselves MediaItems, keyed by
 * media URI and category. A cursor walks the playlist: mCurrentIndex starts at -1, hasNext and
 * next advance it, and getCurrent returns the child under the cursor or the item itself when there
 * are no children. getMediaLocation lazily creates a DRM provider from the capability string and
 * caches it. releaseMediaLocation frees this media id's location. closeDrmProvider closes and
 * drops the provider, so the next getMediaLocation builds a fresh one.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.advertisementlogger.v1.AdvertisementItem;
import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;

class MediaItem {
	private String TAG = MediaItem.class.getSimpleName();
	private String mMediaId;
	private DRMProvider mDrmProvider = null;
	private String mMediaUri;
	private String mParentMediaUri;
	private String mCapability;
	private String mSoundTrack = null;
	private String mSubtitle = null;
	private ArrayList<MediaItem> mPlaylist;
	/**
	 * -1 means no child is selected yet; the first next() moves it to 0.
	 */
	private int mCurrentIndex = -1;
	private boolean mAdvertisement = false;
	private int mPosition;
	private String mCategoryId = "";
	private AdvertisementItem mAdvertisementItem;
	private String mTitle = "";

	protected MediaItem(String mediaUri, String mediaId, String parentMediaUri, String capability, String soundTrack, String categoryId) {
		mMediaUri = mediaUri;
		mMediaId = mediaId;
		mParentMediaUri = parentMediaUri;
		mCapability = capability;
		mSoundTrack = soundTrack;
		mCategoryId = categoryId;
	}
	protected final int getCurrentIndex() {
		return mCurrentIndex;
	}
	final void setCurrentIndex(int currentIndex) {
		mCurrentIndex = currentIndex;
	}
	protected final MediaItem getCurrent() {
		boolean hasItems = mPlaylist != null && mPlaylist.size() > 0;
		// With children the index must already be in range, since it starts at -1 and get(-1)
		// throws.
		return hasItems ? mPlaylist.get(mCurrentIndex) : this;
	}

	final boolean hasChildren() {
		return mPlaylist != null && mPlaylist.size() > 0;
	}
	protected final boolean hasNext() {
		return mPlaylist != null && mCurrentIndex < mPlaylist.size() - 1;
	}
	protected final MediaItem next() {
		MediaItem item = null;
		// For three children at index 1, this moves to 2 and returns the third child; a further
		// call returns null and leaves the index at 2.
		if (mPlaylist != null && mCurrentIndex < mPlaylist.size() - 1) {
			item = mPlaylist.get(++mCurrentIndex);
		}
		return item;
	}
	protected final void setChildren(ArrayList<MediaItem> children) {
		mPlaylist = children;
	}
	protected final String getMediaLocation() {
		if (mDrmProvider == null)
			mDrmProvider = DrmProviderFactory.createDrmProvider(mCapability);
		// The factory may yield no provider for this capability, and callers then get an empty
		// location instead of null.
		if (mDrmProvider == null) {
			Log.e(TAG, "Failed to get DRM provider object.");
			return "";
		}
		return mDrmProvider.createMediLocation(mMediaId);
	}
	final boolean isAdvertisement() {
		return mAdvertisement;
	}
	final void setAdvertisement(boolean advertisement) {
		mAdvertisement = advertisement;
	}
	protected final int getFirstNonAdvertisementIndex() {
		// Requires children to be set. For [ad, ad, film] it returns 2; when the list is empty or
		// holds only advertisements, it falls back to 0.
		for (int i = 0 ; i < mPlaylist.size() ; i++) {
			if (!mPlaylist.get(i).mAdvertisement) {
				return i;
			}
		}
		return 0;
	}
	protected final int getPosition() {
		return mPosition;
	}
	protected final void setPosition(int position) {
		mPosition = position;
	}

	protected final String getMediaId() {
		return mMediaId;
	}
	protected final String getMediaUri() {
		return mMediaUri;
	}

	protected final String getParentMediaUri() {
		return mParentMediaUri;
	}

	protected final String getCapability() {
		return mCapability;
	}

	protected final void releaseMediaLocation() {
		if (mDrmProvider != null)
			mDrmProvider.destroyMediaLocation(mMediaId);
	}
	protected final void setSoundTrack(String soundTrack) {
		mSoundTrack = soundTrack;
	}
	protected final void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}
	protected final void closeDrmProvider() {
		if (mDrmProvider != null) {
			mDrmProvider.close();
			mDrmProvider = null;
		}
	}
	protected final String getCategoryId() {
		return mCategoryId;
	}
	protected final void setAdvertisementItem(AdvertisementItem advertisementItem) {
		mAdvertisementItem = advertisementItem;
	}
	protected final AdvertisementItem getAdvertisementItem() {
		if (mAdvertisementItem != null) {
			return mAdvertisementItem;
		} else {
			// Builds a new empty item on each call without storing it, so callers never receive
			// null.
			return new AdvertisementItem();
		}
	}
	protected final void setTitle(String title) {
		mTitle = title;
	}
	protected final String getTitle() {
		return mTitle;
	}
	@Override
    public String toString() {
		StringBuilder compositeString = new StringBuilder();
		compositeString.append(TAG).append(": MediaItem: ").append(mMediaUri).append(", CategoryId: ").append(mCategoryId);
		return compositeString.toString();
	}

	@Override
	public boolean equals(Object object)   {
		if (object instanceof MediaItem) {
			MediaItem castedMediaItem = ((MediaItem)object);
			// Both fields are compared ignoring case, so "Movie/1" in category "a" equals
			// "movie/1" in category "A"; no other field is compared.
			if (castedMediaItem.mMediaUri.equalsIgnoreCase(mMediaUri) && castedMediaItem.mCategoryId.equalsIgnoreCase(mCategoryId)) {
				Log.v(TAG, "media item : " + castedMediaItem.mMediaUri + " is equal to current media: " + mMediaUri);
				return true;
			}
		}
		return false;
	}
}
