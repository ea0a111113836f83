/*
 * Builds a popup whose content is a vertical stack: a header row holding the title and an optional
 * icon, then, for each section added, an optional caption and a RadioGroup. The sections are
 * cleared and added again with the current choice. Each button click reports the constructor's
 * title and the item's code, with a null key reported as "off". showAtAnchor then places the popup
 * as a dropdown or in the centre.
 */
package aero.panasonic.inflight.services.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A popup of the controls with a title and one list of choices per section (soundtracks,
 * subtitles), each shown by its skin name, else by the player's name for it. Choosing one tells
 * the listener the popup's title and the choice's code: "off" for no subtitle.
 */
class PopupRadioGroup extends PopupWindow {

    interface OnCheckedChangeListener {
        void onCheckedChanged(PopupRadioGroup group, String title, String value);
    }

    private final Context context;
    /**
     * This value is what the listener receives on every click; setTitle changes only the text
     * shown, not this value.
     */
    private final String title;
    private final LinearLayout content;
    private final TextView titleView;

    PopupRadioGroup(Context context, Context skinContext, String title, ImageView icon) {
        // When a skin context is given, it is used for the window and for every view built here;
        // otherwise the plain context is used.
        super(skinContext != null ? skinContext : context);
        this.context = skinContext != null ? skinContext : context;
        this.title = title;
        content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xE0202020);
        LinearLayout header = new LinearLayout(this.context);
        titleView = new TextView(this.context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        header.addView(titleView);
        if (icon != null) {
            // An icon that is still attached elsewhere is detached first, because addView throws
            // an IllegalStateException for a view that already has a parent.
            if (icon.getParent() != null) {
                ((ViewGroup) icon.getParent()).removeView(icon);
            }
            header.addView(icon);
        }
        content.addView(header);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    void setTitle(String title) {
        // A null or empty title leaves the current text in place.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }
    }

    /** Removes the sections; the title stays. */
    void clear() {
        // Child 0 is the header row, so everything from index 1 on is removed. With only the
        // header present, the count is 0 and nothing is removed.
        content.removeViews(1, content.getChildCount() - 1);
    }

    void setSoundtrackItems(HashMap<String, String> skinNames, Map<String, String> items, String checked, String sectionTitle,
            OnCheckedChangeListener listener) {
        addSection(sectionTitle, skinNames, items, checked, null, null, listener);
    }

    /** The null entry is "Off", the "closedcaption" one is shown only with a caption label. */
    void setSubtitleItems(HashMap<String, String> skinNames, Map<String, String> items, String checked, String offLabel, String ccLabel,
            String sectionTitle, OnCheckedChangeListener listener) {
        // An unset choice maps to "off", the code given to the null-key item, so for example a
        // checked value of "" checks the Off button.
        addSection(sectionTitle, skinNames, items, checked == null || checked.isEmpty() ? "off" : checked, offLabel, ccLabel, listener);
    }

    private void addSection(String sectionTitle, HashMap<String, String> skinNames, Map<String, String> items, String checked,
            String offLabel, String ccLabel, final OnCheckedChangeListener listener) {
        if (sectionTitle != null && !sectionTitle.isEmpty()) {
            TextView header = new TextView(context);
            header.setTextColor(Color.LTGRAY);
            header.setText(sectionTitle);
            content.addView(header);
        }
        RadioGroup group = new RadioGroup(context);
        content.addView(group);
        for (Map.Entry<String, String> item : items.entrySet()) {
            final String code = item.getKey() == null ? "off" : item.getKey();
            // The closed-caption entry is dropped unless a caption label is supplied; soundtrack
            // sections pass null, so it never appears there.
            if ("closedcaption".equals(code) && ccLabel == null) {
                continue;
            }
            RadioButton button = new RadioButton(context);
            button.setTextColor(Color.WHITE);
            // Labels are chosen in this order: the off label for the null key, the caption label
            // for "closedcaption", then the skin's name for the code, and last the player's name.
            // For example, key "en" with skin names {en: English} shows "English".
            button.setText(item.getKey() == null && offLabel != null ? offLabel : "closedcaption".equals(code) ? ccLabel
                    : skinNames != null && skinNames.containsKey(code) ? skinNames.get(code) : item.getValue());
            group.addView(button);
            // Only the button whose code equals the current choice starts checked; when nothing
            // matches, no button is checked.
            button.setChecked(code.equals(checked));
            // The listener fires on click rather than on check change, so tapping the
            // already-checked button reports it again.
            button.setOnClickListener(v -> listener.onCheckedChanged(this, title, code));
        }
    }

    /** Below its button, or in the middle of the screen when the player fills it. */
    void showAtAnchor(View anchor, View root, boolean fullScreen) {
        // Centring needs the root view; without one, even a full-screen player gets the dropdown
        // under the anchor.
        if (fullScreen && root != null) {
            showAtLocation(root, Gravity.CENTER, 0, 0);
        } else {
            showAsDropDown(anchor);
        }
    }
}
