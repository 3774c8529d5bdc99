/*
 * Stand-in for ExoPlayer r1's ChunkSource, written for this project's build and tests. It decodes
 * and renders nothing, and provides no chunks.
 */
package com.google.android.exoplayer.chunk;

/**
 * Type of the chunk sources a ChunkSampleSource reads from.
 */
public interface ChunkSource {
}
