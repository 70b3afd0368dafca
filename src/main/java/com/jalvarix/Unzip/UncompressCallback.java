package com.jalvarix.Unzip;

/**
 * Receives results forwarded by MJUncompress.CompressingFeedback while it is the registered
 * callback.
 */
public interface UncompressCallback {

	/*
	 * Successful processing
	 */
	public void UncompressOk();
	
	/*
	 * Uncompression failed
	 */
	public void UncompressFailed(String description);

	/*
	 * Current processing progress
	 */
	public void UncompressingProgress(int curoffset, int fullsize);
}
