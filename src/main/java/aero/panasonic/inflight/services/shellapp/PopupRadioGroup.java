package aero.panasonic.inflight.services.shellapp;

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
 * The skin's popup list of a player's soundtracks or subtitles, under a title: one group of
 * choices per addOptions, each shown by the skin's name for its code, else by the player's. The
 * null code is "off". Choosing one hands its code to the listener.
 */
class PopupRadioGroup extends PopupWindow {

    interface OnCheckedChangeListener {
        void onCheckChanged(String value);
    }

    private final Context context;
    private final LinearLayout content;
    private final TextView titleView;

    PopupRadioGroup(Context context, Context activity, String title, ImageView icon) {
        super(activity != null ? activity : context);
        this.context = activity != null ? activity : context;
        content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xE0202020);
        LinearLayout header = new LinearLayout(this.context);
        titleView = new TextView(this.context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        header.addView(titleView);
        if (icon != null) {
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
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }
    }

    /** Removes the groups of choices; the title stays. */
    void clear() {
        content.removeViews(1, content.getChildCount() - 1);
    }

    /** A group of the player's codes under its header; with an off label, the null code is shown by it. */
    void addOptions(HashMap<String, String> names, Map<String, String> codes, String selected, String offLabel, String header,
            final OnCheckedChangeListener listener) {
        if (header != null && !header.isEmpty()) {
            TextView headerView = new TextView(context);
            headerView.setTextColor(Color.LTGRAY);
            headerView.setText(header);
            content.addView(headerView);
        }
        RadioGroup group = new RadioGroup(context);
        content.addView(group);
        for (Map.Entry<String, String> code : codes == null ? new HashMap<String, String>().entrySet() : codes.entrySet()) {
            final String value = code.getKey();
            RadioButton button = new RadioButton(context);
            button.setTextColor(Color.WHITE);
            button.setText(value == null && offLabel != null ? offLabel
                    : names != null && names.containsKey(value) ? names.get(value) : code.getValue());
            group.addView(button);
            button.setChecked(value == null ? selected == null || selected.isEmpty() : value.equals(selected));
            button.setOnClickListener(v -> listener.onCheckChanged(value));
        }
    }

    /** Below its button, or in the middle of the screen when the player fills it. */
    void showFromButton(View button, View root, boolean fullScreen) {
        if (fullScreen && root != null) {
            showAtLocation(root, Gravity.CENTER, 0, 0);
        } else {
            showAsDropDown(button);
        }
    }
}
