package aero.panasonic.inflight.services.exoplayer2.decoder;

/**
 * Stand-in for ExoPlayer 2.10's DecoderCounters: the stand-in decodes nothing, so they stay 0.
 */
public final class DecoderCounters {

    public int droppedBufferCount;
}
