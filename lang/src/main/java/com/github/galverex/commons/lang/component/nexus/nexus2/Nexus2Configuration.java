/*
 * Provides relative paths for Nexus2Client: a fixed upload endpoint, and a download template whose
 * five placeholders follow the client's format-argument order.
 */
package com.github.galverex.commons.lang.component.nexus.nexus2;

import com.github.galverex.commons.lang.component.nexus.NexusConfiguration;

public class Nexus2Configuration implements NexusConfiguration {
	
	@Override
	public String getUploadURL() {
		return "nexus/service/local/artifact/maven/content";
	}
	
	@Override
	public String getDownloadURL() {
		return "nexus/content/repositories/{hosted-repository}/{group}/{artifact}/{version}/{fileName}";
	}
}
