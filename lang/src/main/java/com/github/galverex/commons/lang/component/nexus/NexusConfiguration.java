package com.github.galverex.commons.lang.component.nexus;

/**
 * NexusConfiguration defines a group of url formats supported by nexus. Each version of nexus has corresponding NexusConfiguration.
 */
public interface NexusConfiguration {
    /**
     * Return a upload url format of nexus.
     *
     * @return
     */
    String getUploadURL();

    /**
     * Return a download url format of nexus.
     *
     * @return
     */
    String getDownloadURL();
}
