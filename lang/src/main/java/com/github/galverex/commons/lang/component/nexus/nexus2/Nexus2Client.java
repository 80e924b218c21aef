/*
 * Supplies the hooks NexusClient calls for uploads and downloads in one repository layout. An
 * upload posts to a fixed configured URL and sends the artifact coordinates as multipart form
 * fields. A download fills the configured URL template with those coordinates.
 */
package com.github.galverex.commons.lang.component.nexus.nexus2;

import com.github.galverex.commons.lang.component.nexus.NexusClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class Nexus2Client extends NexusClient {
	
	/**
	 * Every argument is ignored; the target depends only on the configuration.
	 */
	@Override
	protected String getUploadUrl(String hostedRepository, String groupId, String artifactId, String version,
			String classifier, String extension) {
		return nexusConfiguration.getUploadURL();
	}
	
	@Override
	protected List<MultipartBody.Part> getMultiParts(String hostedRepository, String groupId, String artifactId,
			String version, String classifier, String extension, File inputFile) {
		List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
		parts.add(getPart("r", hostedRepository));
		parts.add(getPart("hasPom", "false"));
		parts.add(getPart("g", groupId));
		parts.add(getPart("a", artifactId));
		parts.add(getPart("v", version));
		// The extension is sent twice, as p here and as e below.
		parts.add(getPart("p", extension));
		// A null classifier leaves out the c field rather than sending an empty one.
		if (null != classifier) {
			parts.add(getPart("c", classifier));
		}
		parts.add(getPart("e", extension));
		parts.add(getPart("file", inputFile));
		return parts;
	}
	
	@Override
	protected String getDownloadUrl(String hostedRepository, String groupId, String artifactId, String version,
			String classifier, String extension) {
		String nexusFileName = getNexusFileName(artifactId, version, classifier, extension);
		return String.format(convertFormat(nexusConfiguration.getDownloadURL()), hostedRepository,
				formatGroupIdUrl(groupId), artifactId, version, nexusFileName);
	}
}
