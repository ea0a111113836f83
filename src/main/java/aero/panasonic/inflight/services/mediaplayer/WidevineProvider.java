/*
 * DRM provider reporting the capability "wv". It uses the given path unchanged as the media
 * location, and its destroy and close methods do nothing.
 */
package aero.panasonic.inflight.services.mediaplayer;

final class WidevineProvider extends DRMProvider {

	@Override
	protected final String getCapability() {
		return "wv";
	}

	@Override
	protected final String createMediLocation(String path) {
		return path;
	}

	@Override
	protected final void destroyMediaLocation(String path) {
	}

	@Override
	protected final void close() {
	}
}
