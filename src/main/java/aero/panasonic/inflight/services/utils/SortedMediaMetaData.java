/*
 * Carries two ordered code-to-name maps across processes as a Parcelable. The constructor copies
 * each map into a LinkedHashMap, which keeps the order the source map iterates in. writeToParcel
 * writes the subtitles and then the soundtracks, and CREATOR reads them back in that same order,
 * so the two must stay in step.
 */
package aero.panasonic.inflight.services.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The subtitles and soundtracks of the media item that is loaded, code to name, in the player's
 * order (a null code is "off"). Travels in the player's LOADED_META_DATA event.
 */
public class SortedMediaMetaData implements Parcelable {

    private final LinkedHashMap<String, String> subtitles;
    private final LinkedHashMap<String, String> soundtracks;

    public SortedMediaMetaData(Map<String, String> subtitles, Map<String, String> soundtracks) {
        // A null map stays null rather than becoming empty, and the parcel format keeps that
        // difference.
        this.subtitles = subtitles != null ? new LinkedHashMap<>(subtitles) : null;
        this.soundtracks = soundtracks != null ? new LinkedHashMap<>(soundtracks) : null;
    }

    public Map<String, String> getMetaDataSubtitle() {
        // Returns the held map itself, so a caller's change alters this object.
        return subtitles;
    }

    public Map<String, String> getMetaDataSoundTrack() {
        return soundtracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write(dest, subtitles);
        write(dest, soundtracks);
    }

    private static void write(Parcel dest, Map<String, String> map) {
        // The size goes first, with -1 marking null. A map of two entries writes 2, then key,
        // name, key, name. A null code travels as a null string.
        dest.writeInt(map == null ? -1 : map.size());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    private static LinkedHashMap<String, String> read(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    public static final Creator<SortedMediaMetaData> CREATOR = new Creator<SortedMediaMetaData>() {
        @Override
        public SortedMediaMetaData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read gets the subtitles and the
            // second the soundtracks, matching writeToParcel.
            return new SortedMediaMetaData(read(in), read(in));
        }

        @Override
        public SortedMediaMetaData[] newArray(int size) {
            return new SortedMediaMetaData[size];
        }
    };
}
