/*
 * Maps a bundle resource URL to a file URL for directory scanning.
 */
package com.norrolix.dts.core.syntax;

import java.net.URL;

/**
 * bundle转换成file
 */
public interface IBundleURLConverter {

	URL toFileURL(URL bundurURL);
	
}
