/*
 * Holds a font name, a size and a hex color for text. The color is parsed into an Android color
 * int on demand, and 0 is returned when parsing throws. Equality and hashing both use all three
 * fields.
 */
package aero.panasonic.inflight.services.shellapp;

import android.graphics.Color;

class AssetFontFormat extends BaseAsset
{
	private String font;
	private String color;					// in hex like "#FF00FF";
	private int size;
	
	@Override
	public String toString()
	{
		return "AssetFontFormat: Font: " + font + ", size: " + size + ", color=" + color;
	}
	
	public void setFont(String font)
	{
		this.font = font;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public void setSize(int size)
	{
		this.size = size;
	}
	
	public int getColor()
	{
		int parsedColor = 0;
		try
		{
			// The string goes to parseColor as stored, with no alpha added, so "#FF00FF" parses as
			// an opaque color.
			parsedColor = Color.parseColor(String.valueOf(color));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return parsedColor;
	}
	
	public void setColor(String color)
	{
		this.color = color;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// AssetFontFormat is a valid type?
		if (!(o instanceof AssetFontFormat))
		{
			return false;
		}

		// is this the same object?
		if (o == this)
		{
			return true;
		}

		AssetFontFormat b = (AssetFontFormat)o;

		// Font and color are compared by value, and size must match exactly.
		return this.color.equals(b.color) &&
				this.font.equals(b.font) &&
				this.size == b.size;
	}
	
	/**
	 * Returns a hashcode for a AssetFontFormat
	 * @return hashCode Returns a hash-code value. 
	 */
	@Override
	public int hashCode()
	{
		int hash = 0;

		hash = 37 * hash + size;
		hash = 37 * hash + this.font.hashCode();
		hash = 37 * hash + this.color.hashCode();
		
		return hash;
	}


}
