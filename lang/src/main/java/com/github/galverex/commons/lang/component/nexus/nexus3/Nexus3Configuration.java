/*
 * Returns the same relative path template for upload and download, so Nexus3Client reads and
 * writes an artifact at one location built from five placeholders.
 */
package com.github.galverex.commons.lang.component.nexus.nexus3;

import com.github.galverex.commons.lang.component.nexus.NexusConfiguration;

@Deprecated
public class Nexus3Configuration implements NexusConfiguration {
	
	@Override
	public String getUploadURL() {
		return "repository/{hosted-repository}/{group}/{artifact}/{version}/{fileName}";
	}
	
	@Override
	public String getDownloadURL() {
		return "repository/{hosted-repository}/{group}/{artifact}/{version}/{fileName}";
	}
}
