/*
 * Builds a ready NexusClient from connection settings, choosing the configuration and client class
 * from a version string when they are not set directly. build() resolves the configuration first,
 * then the client class, both from the leading number of nexusVersion, then creates the class by
 * reflection, copies every setting across and calls init(). A configuration or class set directly
 * always wins over nexusVersion.
 */
package com.github.galverex.commons.lang.component.nexus;

import com.github.galverex.commons.lang.component.nexus.nexus2.Nexus2Client;
import com.github.galverex.commons.lang.component.nexus.nexus2.Nexus2Configuration;
import com.github.galverex.commons.lang.component.nexus.nexus3.Nexus3Client;
import com.github.galverex.commons.lang.component.nexus.nexus3.Nexus3Configuration;
import com.github.galverex.commons.lang.exception.MicroserviceException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class to provide class NexusClient and NexusConfiguration instances.
 */
public class NexusClientFactory {
    private static final Logger log = LoggerFactory.getLogger(NexusClientFactory.class);

    public static Builder builder() {
        return new Builder();
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Accessors(fluent = true)
    @Getter
    @Setter
    public static class Builder {
        private String host;

        private int port;

        private String userName;

        private String password;

        private String nexusVersion;

        private NexusConfiguration nexusConfiguration;

        private Class<? extends NexusClient> nexusClientClass;

        private OkHttpClient okHttpClient;

        /**
         * Throws MicroserviceException when either piece can't be resolved. Resolved values are
         * stored in the builder's fields, so a later build() reuses them even if nexusVersion has
         * since changed.
         */
        public NexusClient build() {
            this.checkNexusConfiguration();
            this.checkNexusClientClass();

            try {
                // newInstance needs an accessible no-argument constructor. init() runs last so the
                // base URL sees host and port; if okHttpClient is still null, init looks one up in
                // the Spring context.
                return this.nexusClientClass.newInstance().host(this.host).port(this.port).userName(this.userName)
                        .password(this.password).nexusConfiguration(this.nexusConfiguration).okHttpClient(this.okHttpClient).init();
            } catch (InstantiationException | IllegalAccessException e) {
                String error = String.format("NexusClient instance of class [%s] cannot be created.", this.nexusClientClass.toString());
                log.error(error, e);
                throw new MicroserviceException(error, e);
            }
        }

        /**
         * The version lookup only runs when no configuration was given and nexusVersion is
         * non-empty; an unknown version yields null, which the second check turns into an
         * exception.
         */
        private void checkNexusConfiguration() {
            if (null == this.nexusConfiguration && StringUtils.isNotEmpty(this.nexusVersion)) {
                this.nexusConfiguration = this.getNexusConfiguration(this.nexusVersion);
            }
            if (null == this.nexusConfiguration) {
                throw new MicroserviceException("NexusConfiguration object is not assigned or matched, connot build nexusClient.");
            }
        }

        private void checkNexusClientClass() {
            if (null == this.nexusClientClass && StringUtils.isNotEmpty(this.nexusVersion)) {
                this.nexusClientClass = this.getNexusClientClass(this.nexusVersion);
            }
            if (null == this.nexusClientClass) {
                throw new MicroserviceException("NexusClient class is not assigned or matched, connot build nexusClient.");
            }
        }

        private Class<? extends NexusClient> getNexusClientClass(String nexusVersion) {
            String version = this.getBaseVersion(nexusVersion);

            // Versions 1 and 2 share the Nexus2 client; this mapping must stay in step with
            // getNexusConfiguration so client and URL formats match.
            if ("3".equals(version)) {
                return Nexus3Client.class;
            } else if ("1".equals(version) || "2".equals(version)) {
                return Nexus2Client.class;
            } else {
                return null;
            }
        }

        private NexusConfiguration getNexusConfiguration(String nexusVersion) {
            String version = this.getBaseVersion(nexusVersion);

            if ("3".equals(version)) {
                return new Nexus3Configuration();
            } else if ("1".equals(version) || "2".equals(version)) {
                return new Nexus2Configuration();
            } else {
                return null;
            }
        }

        /**
         * Keeps the part before the first dot and drops its first run of non-digits, so "v3.12.1"
         * becomes "3" and "2.14" becomes "2". A string made only of dots splits to nothing and
         * gives null.
         */
        private String getBaseVersion(String nexusVersion) {
            String[] strs = StringUtils.split(nexusVersion, ".");
            if (null == strs || strs.length == 0) {
                return null;
            }

            String base = strs[0];
            base = StringUtils.removeFirst(base, "[^0-9]+");

            return base;
        }

    }
}
