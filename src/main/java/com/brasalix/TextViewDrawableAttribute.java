/*
 * One-way binding attribute that puts a single compound drawable on one side of a TextView.
 * Bindings maps it to the "drawable" attribute. The bound value is an optional pair of a position
 * and a drawable resource id.
 */
package com.brasalix;

import android.widget.TextView;

import com.google.common.base.Optional;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class TextViewDrawableAttribute implements OneWayPropertyViewAttribute<TextView, Optional<TextViewDrawableAttribute.DrawableAttribute>> {
	public static class DrawableAttribute {
		public static enum Position {
			TOP, BOTTOM, RIGHT, LEFT
		}

		public final Position position;
		public final int drawable;

		public DrawableAttribute(Position position, int drawable) {
			this.position = position;
			this.drawable = drawable;
		}
	}

	@Override
	public void updateView(TextView view, Optional<DrawableAttribute> drawableAttribute) {
		// An absent value returns early and leaves any existing drawables on the view.
		if (!drawableAttribute.isPresent()) {
			return; //No use bothering in this case.
		}

		// Each case passes 0 for the other three sides, which clears them; for example, LEFT with
		// resource id r calls (r, 0, 0, 0).
		switch (drawableAttribute.get().position) {
			case BOTTOM:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableAttribute.get().drawable);
				break;
			case LEFT:
				view.setCompoundDrawablesWithIntrinsicBounds(drawableAttribute.get().drawable, 0, 0, 0);
				break;
			case RIGHT:
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableAttribute.get().drawable, 0);
				break;
			case TOP:
				view.setCompoundDrawablesWithIntrinsicBounds(0, drawableAttribute.get().drawable, 0, 0);
				break;
			default:
				break;
		}
	}
}
