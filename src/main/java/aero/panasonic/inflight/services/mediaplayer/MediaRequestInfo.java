/*
 * Carries the parameters of one media request: the media item lists, a type list, the request
 * type, a pay-per-view token and a soundtrack code. Other code fills it through the setters and
 * reads it back through the getters, and toString prints every field.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.media.MediaItemBase;

import java.util.ArrayList;
import java.util.List;

class MediaRequestInfo {

    private static final String TAG = "\u1d62";

    private List<MediaItemBase> mediaItemBaseList;
    private List<MediaItem> mediaItems;
    private String typeList;
    private String requestType;
    private String ppvToken;
    private String mSoundtrackCode;

    /**
     * Starts with empty lists and empty strings, so those getters return non-null until a setter
     * passes null. requestType is left null, so toString prints "null" for it until setRequestType
     * is called.
     */
    MediaRequestInfo() {
        this.mediaItemBaseList = new ArrayList<MediaItemBase>();
        this.mediaItems = new ArrayList<MediaItem>();
        this.typeList = "";
        this.ppvToken = "";
        this.mSoundtrackCode = "";
    }

    public List<MediaItemBase> getMediaItemBaseList() {
        return mediaItemBaseList;
    }

    /**
     * The setters store the caller's list reference, so later changes to that list show through
     * the getters.
     */
    public void setMediaItemBaseList(List<MediaItemBase> mediaItemBaseList) {
        this.mediaItemBaseList = mediaItemBaseList;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public List<MediaItem> getMediaItems(){
        return mediaItems;
    }
    public String getTypeList() {
        return typeList;
    }

    public void setTypeList(String typeList) {
        this.typeList = typeList;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getPpvToken() {
        return ppvToken;
    }

    public void setPpvToken(String ppvToken) {
        this.ppvToken = ppvToken;
    }

    void setSoundtrackCode(String mSoundtrackCode) {
        this.mSoundtrackCode = mSoundtrackCode;
    }

    /**
     * The soundtrack code has no getter, so this method is the only place in the class that reads
     * it. The lists print through their own toString, element by element.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(TAG);
        result.append(" : " + "MediaItemBaseList: ").append(mediaItemBaseList);
        result.append(", " + "MediaItem: ").append(mediaItems);
        result.append(", " + "Type List: ").append(typeList);
        result.append(", " + "MediaManagerRequestType: ").append(requestType);
        result.append(", " + "ppvToken: ").append(ppvToken);
        result.append(", " + "soundtrack Code: ").append(mSoundtrackCode);
        return result.toString();
    }

}
