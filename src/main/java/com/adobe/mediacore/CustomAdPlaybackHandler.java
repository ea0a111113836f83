/*
 * Connects the player's custom-ad lifecycle to a CustomAdView. configure creates the view and a
 * Handler. initAd records the ad's URL and parameters and posts playback to the view, while pause,
 * resume, click-through and reset are posted to the view as its own operations. The view-facing
 * callbacks (onAdBegin, onAdProgress, the quartile events, onAdFinished, onAdError) pass events on
 * to the CustomAdHandlerClient. configure must run before initAd or any method that posts to
 * _handler.
 */
package com.adobe.mediacore;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.CustomAdHandler;
import com.adobe.mediacore.timeline.advertising.CustomAdHandlerClient;

public class CustomAdPlaybackHandler extends CustomAdHandler {
	 //
	 // Ad playback handler can override any of the following listed functions to provide
	 // customised performance when an ad is being played
	 //

	private Context _context;
	private CustomAdHandlerClient _client;
	private CustomAdView _vpaidView = null;
	private String _url = "";
	/**
	 * A value of -1 means the duration is unknown, so the quartile callbacks report nothing until
	 * onAdProgress stores a positive total; initAd resets it to -1 for each new ad.
	 */
	private float _totalTime = -1f;
	private Handler _handler;
	/**
	 * Only onAdPaused sets this, and pauseAd does not, so resumeAd forwards a resume only after
	 * the view has reported a pause.
	 */
	private boolean _adPaused = false;
	private String _adParameters = "";
	private Ad _ad = null;
	
	public CustomAdView getCustomAdView() {
		if (_vpaidView != null)
			return _vpaidView;
		return null;
	}
	
	@Override
	public void configure(MediaPlayerItem mediaPlayerItem, CustomAdHandlerClient client, Context context) {
		_client = client;
		Log.i ("CustomAdPlaybackHandler", "Inside configure()");
		_context = context;
		// The Handler binds to the looper of the thread calling configure, so all posted view work
		// runs on that thread.
		_handler = new Handler();
		_vpaidView = new CustomAdView(this, _context);
	}
	
	@Override
	public boolean initAd(final Ad ad) {
		Log.i ("CustomAdPlaybackHandler", "Inside initAd()");
		_totalTime = -1f;
		_ad = ad;
		String url = ad.getPrimaryAsset().getResource().getUrl();
		_url = ad.getPrimaryAsset().getResource().getUrl();
		_adParameters = ad.getPrimaryAsset().getAdParameters();		

		// Only http(s) based ads are played in the custom ad view
		if ((url != null) && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
			Log.i ("CustomAdPlaybackHandler", "Playing url:"+url);
			// The runnable reads _url and _adParameters when it runs, not when it is posted, so a
			// second initAd before it runs changes what gets played.
			_handler.post(new Runnable() {
			    public void run() {			    	
					if (_vpaidView != null) {
						_vpaidView.playCustomAd(_url, _adParameters);
					}
				}
			});
		}
		
		return true;
	}
	
	@Override
	public boolean startAd(Ad ad) {
		Log.i ("CustomAdPlaybackHandler", "Inside startAd()");
		return true;
	}
	
	@Override
	public boolean stopAd(Ad ad) {
		Log.i ("CustomAdPlaybackHandler", "Inside stopAd");
		return true;
	}
	
	@Override
	public boolean pauseAd(Ad ad) {
		Log.i ("CustomAdPlaybackHandler", "Inside pauseAd");
		_handler.post(new Runnable() {
		    public void run() {	    
		    	if (_vpaidView != null) {		    	
			    	_vpaidView.loadUrl("javascript:PrimetimeJS.pause()");
		    	}
			}
		});
		return true;
	}
	
	@Override
	public boolean resumeAd (Ad ad) {
		Log.i ("CustomAdPlaybackHandler", "Inside resumeAd");
		
		if (_adPaused) {		
			_handler.post(new Runnable() {
			    public void run() {
			    	if (_vpaidView != null) {		    	
			    		_vpaidView.loadUrl("javascript:PrimetimeJS.resume()");
			    	}
				}
			});
			_adPaused = false;
		}

		return true;
	}
	
	@Override
	public void dispose() {
		Log.i ("CustomAdPlaybackHandler", "Inside dispose");
		// After the first dispose the view is null, so a repeated call does nothing.
		if (_vpaidView != null) {
			_vpaidView.reset();
			_vpaidView.destroy();
			_vpaidView = null;
			_ad = null;
			_client = null;
	    }
	}
	
	public void onAdFinished() {
		Log.i ("CustomAdPlaybackHandler", "Inside onAdFinished");
		_handler.post(new Runnable() {
		    public void run() {		    
		    	if (_vpaidView != null) {
		    		_vpaidView.reset();
		    	}
			}
		});
		// onAdEnd reaches the client at once, while the view reset is still queued on the handler.
		if (_client != null) {
			_client.onAdEnd();
		}
		_ad = null;
	}	
	
	public void onAdClickThru(String url, boolean playerWillHandle) {
		// An empty URL falls back to the ad's own click-through URL, which needs _ad to be set by
		// initAd and not yet cleared by onAdFinished.
		if (url.equals("")) {
			if (_client != null) {
				_client.onAdClickThru ( _ad.getPrimaryAsset().getAdClick().getUrl());
			}
			Log.i ("CustomAdPlaybackHandler", "onAdClickThru: Url is :"+ _ad.getPrimaryAsset().getAdClick().getUrl());
			final String clickUrl = _ad.getPrimaryAsset().getAdClick().getUrl();
			_handler.post(new Runnable() {
			    public void run() {	    							  
					if (_vpaidView != null) {
						_vpaidView.loadUrl(clickUrl);
					}
				}
			});
		} else {
			Log.i ("CustomAdPlaybackHandler", "onAdClickThru: Url is :"+ url);
			if (_client != null) {
				_client.onAdClickThru(url);
			}
		}
	}
	
	public void onAdPlaying()
	{
		Log.i ("CustomAdPlaybackHandler", "Inside onAdPlaying");
	}
	
	public void onAdPaused() 
	{
		Log.i ("CustomAdPlaybackHandler", "Inside onAdPaused");
		_adPaused = true;
	}
	
	public void onAdVideoFirstQuartile()
	{
		Log.i ("CustomAdPlaybackHandler", "Inside onAdVideoFirstQuartile");
		// Example: with a total of 30 seconds, this reports 7.5 elapsed of 30.
		if (_totalTime > 0)
			_client.onAdProgress(_totalTime / 4, _totalTime);
	}

	public void onAdVideoMidpoint()
	{
		Log.i ("CustomAdPlaybackHandler", "Inside onAdVideoMidpoint");
		if (_totalTime > 0)
			_client.onAdProgress(_totalTime / 2, _totalTime);
	}
	
	public void onAdVideoThirdQuartile()
	{
		Log.i ("CustomAdPlaybackHandler", "Inside onAdVideoThirdQuartile");
		if (_totalTime > 0)
			_client.onAdProgress((_totalTime * 3) / 4, _totalTime);
	}

	public void onAdProgress(float totalTime, float remainingTime) {
		Log.i("CustomAdPlaybackHandler", "Inside onAdProgress");
		if (_client != null) {
			_totalTime = totalTime;
			// Elapsed time is total minus remaining. For example, a total of 30 with 12 remaining
			// reports 18 of 30.
			_client.onAdProgress(totalTime - remainingTime, totalTime);
		}
	}
	
	public void onAdBegin() {
		Log.i ("CustomAdPlaybackHandler", "Inside onAdBegin");
		if (_client != null)
			_client.onAdBegin();
	}
	
	public void onAdError() {
		Log.i ("CustomAdPlaybackHandler", "Inside onAdError");
		_handler.post(new Runnable() {
		    public void run() {		    
		    	if (_vpaidView != null) {
		    		_vpaidView.reset();
		    	}
			}
		});
		if (_client != null)
			_client.onAdError();
	}
	
	public void setTimeout(int timeout)
	{
		// This is ignored before configure and after dispose, when there is no view.
		if (_vpaidView != null)
			_vpaidView.setTimeout(timeout);
	}
}
