/*
 * Holds a color asset as a hex string with an alpha fraction, four edge offsets and a size, and
 * turns it into an Android color int. getColor merges the alpha into the string before parsing,
 * while getParsedColor parses the string alone. Both return 0 when parsing throws. Equality and
 * hashing use the color, the edges and alpha.
 */
package aero.panasonic.inflight.services.shellapp;

import android.graphics.Color;

final class AssetColor extends BaseAsset
{
	private int top, left, right, bottom;
	private float alpha = 0f;
	private String color;					// in hex like "#FF00FF"
	private int height;
	private int width;

	public int getColor()
	{
		// prefix the color with the alpha as two hex digits
		String alphaHex = Integer.toHexString((int)(alpha * 255));
		// The alpha is scaled to 0..255 and truncated before this. A single digit, such as alpha
		// 0.03 giving 7, is padded to "07" so the string stays #AARRGGBB. The default alpha of 0
		// gives "00", which is fully transparent.
		if (alphaHex.length() == 1)
			alphaHex = "0" + alphaHex;
		// Any "#" in color is dropped before the alpha is prefixed, so "#FF00FF" with alpha 0.5
		// becomes "#7fFF00FF".
		String colorString = "#" + alphaHex + String.valueOf(color).replace("#", "");
		int parsedColor = 0;
		try
		{
			parsedColor = Color.parseColor(colorString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return parsedColor;
	}

	@Override
	public String toString()
	{
		return "AssetColor: Color: " + color + ", alpha: " + alpha;
	}

	public void setColor(String color)
	{
		this.color = color;
	}
		
	public int getParsedColor()
	{
		int parsedColor = 0;
		try
		{
			// The stored string is parsed without the alpha field.
			parsedColor = Color.parseColor(String.valueOf(color));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return parsedColor;
	}
	
	public int getTop()
	{
		return top;
	}
	public void setTop(int top)
	{
		this.top = top;
	}
	
	public void setLeft(int left)
	{
		this.left = left;
	}
	
	public void setRight(int right)
	{
		this.right = right;
	}
	
	public void setBottom(int bottom)
	{
		this.bottom = bottom;
	}
	
	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	@Override
	public boolean equals(Object o)
	{
		// AssetColor is a valid type?
		if (!(o instanceof AssetColor))
		{
			return false;
		}

		// is this the same object?
		if (o == this)
		{
			return true;
		}

		AssetColor b = (AssetColor)o;

		// Width and height are left out, so two colors that differ only in size are equal.
		// hashCode uses the same fields.
		return this.color.equals(b.color) &&
			this.top == b.top &&
			this.left == b.left &&
			this.right == b.right &&
			this.bottom == b.bottom &&
			this.alpha == b.alpha;
		
	}

	/**
	 * Returns a hashcode for a AssetColor
	 * @return hashCode Returns a hash-code value. 
	 */
	@Override
	public int hashCode()
	{
		int hash = 0;

		hash = 37 * hash + top;
		hash = 37 * hash + left;
		hash = 37 * hash + right;
		hash = 37 * hash + bottom;
		// The cast drops alpha's fraction after the addition, so alphas 0.2 and 0.5 hash alike.
		// Equal objects still get equal hashes.
		hash = (int) (37 * hash + alpha);
		hash = 37 * hash + color.hashCode();

		return hash;
	}

	protected int getWidth()
	{
		return width;
	}

	protected void setWidth(int width)
	{
		this.width = width;
	}

	protected int getHeight()
	{
		return height;
	}

	protected void setHeight(int height)
	{
		this.height = height;
	}
}
