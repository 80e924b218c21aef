/*
 * Supplies the upload and download hooks NexusClient calls for a layout where the artifact
 * location lives entirely in the URL. Both methods fill the configured template the same way, and
 * the multipart body carries nothing but the file.
 */
package com.github.galverex.commons.lang.component.nexus.nexus3;

import com.github.galverex.commons.lang.component.nexus.NexusClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

@Deprecated
public class Nexus3Client extends NexusClient {
	
	@Override
	protected String getUploadUrl(String hostedRepository, String groupId, String artifactId, String version,
			String classifier, String extension) {
		// Fills the template in the order repository, formatted group, artifact, version, file
		// name, which matches the placeholder order of Nexus3Configuration.
		String nexusFileName = getNexusFileName(artifactId, version, classifier, extension);
		return String.format(convertFormat(nexusConfiguration.getUploadURL()), hostedRepository,
				formatGroupIdUrl(groupId), artifactId, version, nexusFileName);
	}
	
	@Override
	protected List<MultipartBody.Part> getMultiParts(String hostedRepository, String groupId, String artifactId,
			String version, String classifier, String extension, File inputFile) {
		// The coordinate arguments go unused here because the URL already encodes them.
		List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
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
