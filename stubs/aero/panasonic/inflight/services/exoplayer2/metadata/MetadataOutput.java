package aero.panasonic.inflight.services.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer 2.10's MetadataOutput; the stand-in reads no timed metadata.
 */
public interface MetadataOutput {
}
