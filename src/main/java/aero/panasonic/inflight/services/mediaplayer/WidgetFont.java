/*
 * Holds text settings for a widget: a font asset, an alignment word and a format string. generate
 * turns the alignment into a Gravity value and the font list into a Typeface before the base
 * generation runs. setViewProperties then applies the asset's color, size and that typeface to the
 * view, which must be a TextView.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.util.Log;
import aero.panasonic.inflight.services.streaming.R;
import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

abstract class WidgetFont extends Widget
{

    private AssetFontFormat fontAsset;
    /**
     * Starts as LEFT and keeps its last value when align matches none of the three known words.
     */
    private int mGravity = Gravity.LEFT;
    private String align;
    private String format;
    private Typeface typeface;

    public WidgetFont(Context context, ImageLoader imageLoader)
    {
        super(context, imageLoader);
    }

    public AssetFontFormat getFontAsset()
    {
        return fontAsset;
    }
    public void setFontAsset(AssetFontFormat asset)
    {
        fontAsset = asset;
    }


    public int getGravity()
    {
        return mGravity;
    }


    public void setAlign(String value)
    {
        align = value;
    }


    public Typeface getTypeFace(){
        return typeface;
    }


    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }
    @Override
    protected View setViewProperties(View view)
    {
        super.setViewProperties(view);

        TextView textView = (TextView) view;
        // Text is centered here whatever the alignment; the value derived from align is exposed
        // only through getGravity.
        textView.setGravity(Gravity.CENTER);

        if (fontAsset != null)
        {
            textView.setTextColor(fontAsset.getColor());
            // setTextSize(float) takes scaled pixels, so an asset size of 18 shows as 16sp.
            textView.setTextSize(fontAsset.getSize()-2);
            textView.setTypeface(typeface);
        }

        return view;
    }

    @Override
    public void generate()
    {
        // align and fontAsset must both be set before generate, because both are dereferenced with
        // no null check.
        if(align.equalsIgnoreCase("left"))
            mGravity = Gravity.LEFT;
        else if(align.equalsIgnoreCase("right"))
            mGravity = Gravity.RIGHT;
        else if(align.equalsIgnoreCase("center"))
            mGravity = Gravity.CENTER;
        // The font list is checked for Helvetica first, then Aerial; any other list, or a font
        // resource that cannot be found, gives the serif family.
        try {
            if (fontAsset.getFontList().contains("Helvetica")) {
                    typeface = ResourcesCompat.getFont(mContext, R.font.helvetica);
                    typeface = Typeface.create(typeface, Typeface.NORMAL);
                    Log.d("WidgetFont", "Helvetica");
            } else if (fontAsset.getFontList().contains("Aerial")) {
                    typeface = ResourcesCompat.getFont(mContext, R.font.aerial);
                    typeface = Typeface.create(typeface, Typeface.NORMAL);
                    Log.d("WidgetFont", "Aerial");
            } else {
                    typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                    Log.d("WidgetFont", "Serif");
            }
        } catch (Resources.NotFoundException e) {
            typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        }
        // The typeface is chosen before super.generate runs, so anything that runs during it sees
        // the chosen typeface.
        super.generate();
    }
}
