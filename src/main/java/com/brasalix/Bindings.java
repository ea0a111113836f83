/*
 * Builds one shared RoboBinding binder factory that adds custom one-way attributes to text, HTML
 * text, recycler and image views, and hands out two lazily created view binders from it. Each
 * nested binding class maps one XML attribute name to an attribute class for its view type.
 * viewBinder and nonInitializingViewBinder each create their binder on the first call and then
 * return that same instance.
 */
package com.brasalix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalix.binding.ImageViewSrcAttribute;
import com.brasalix.binding.RecyclerViewParametersAttribute;
import com.brasalix.view.HtmlTextViewHtmlAttribute;

import org.robobinding.ViewBinder;
import org.robobinding.annotation.ViewBinding;
import org.robobinding.binder.BinderFactory;
import org.robobinding.binder.BinderFactoryBuilder;
import org.robobinding.customviewbinding.CustomViewBinding;
import org.robobinding.viewbinding.BindingAttributeMappings;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The enum declares no constants, so it is never instantiated and only holds static members.
 */
public enum Bindings {
	
	;
	
	private static final BinderFactory BINDER_FACTORY = new BinderFactoryBuilder()
			.add(new MoreTextViewBinding().extend(TextView.class))
			.add(new HtmlTextViewBinding().extend(HtmlTextView.class))
			.add(new RecyclerViewBinding().extend(RecyclerView.class))
			.add(new ImageViewBinding().extend(ImageView.class))
			.build();
	
	/**
	 * Both caches start null and are filled once; later calls ignore their Context argument and
	 * return the binder built from the first one.
	 */
	private static ViewBinder cachedViewBinder = null;
	private static ViewBinder cachedNonInitializingViewBinder = null;
	
	public static ViewBinder viewBinder(Context context) {
		if (cachedViewBinder == null) {
			cachedViewBinder = BINDER_FACTORY.createViewBinder(context);
		}
		return cachedViewBinder;
	}
	
	public static ViewBinder nonInitializingViewBinder(Context context) {
		if (cachedNonInitializingViewBinder == null) {
			// Uses the same factory but passes false as the extra argument to createViewBinder;
			// BaseActivity uses this binder for adapter item views.
			cachedNonInitializingViewBinder = BINDER_FACTORY.createViewBinder(context, false);
		}
		return cachedNonInitializingViewBinder;
	}
	
	@ViewBinding
	public static class MoreTextViewBinding extends CustomViewBinding<TextView> {
		
		@Override
		public void mapBindingAttributes(BindingAttributeMappings<TextView> mapper) {
			mapper.mapOneWayProperty(TextViewDrawableAttribute.class, "drawable");
		}
	}
	
	@ViewBinding
	public static class HtmlTextViewBinding extends CustomViewBinding<HtmlTextView> {
		
		@Override
		public void mapBindingAttributes(BindingAttributeMappings<HtmlTextView> mapper) {
			mapper.mapOneWayProperty(HtmlTextViewHtmlAttribute.class, "html");
		}
	}
	
	@ViewBinding
	public static class RecyclerViewBinding extends CustomViewBinding<RecyclerView> {
		
		@Override
		public void mapBindingAttributes(BindingAttributeMappings<RecyclerView> mapper) {
			mapper.mapOneWayProperty(RecyclerViewParametersAttribute.class, "display");
		}
	}
	
	@ViewBinding
	public static class ImageViewBinding extends CustomViewBinding<ImageView> {
		
		@Override
		public void mapBindingAttributes(BindingAttributeMappings<ImageView> mapper) {
			mapper.mapOneWayMultiTypeProperty(ImageViewSrcAttribute.class, "src");
		}
	}
}
