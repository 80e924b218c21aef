package com.github.galverex.commons.lang.component.nexus;

import com.github.galverex.commons.lang.exception.MicroserviceException;
import com.github.galverex.commons.lang.util.SpringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * NexusClient provides connection service.
 */
public abstract class NexusClient {
    private static final Logger log = LoggerFactory.getLogger(NexusClient.class);

    protected String host;

    protected int port;

    protected String userName;

    protected String password;

    protected NexusConfiguration nexusConfiguration;

    protected NexusService nexusService;

    private OkHttpClient okHttpClient;

    /**
     * Init method. Must be invoked by the caller after properties are set.
     *
     * @return
     */
    public NexusClient init() {
        String baseUrl = "http://" + this.host + ":" + this.port + "/";
        this.nexusService = this.createNexusService(baseUrl);
        return this;
    }

    /**
     * Return a upload url of nexus to upload file.
     *
     * @param hostedRepository
     * @param groupId
     * @param artifactId
     * @param version
     * @param classifier
     * @param extension
     * @return
     */
    protected abstract String getUploadUrl(String hostedRepository, String groupId, String artifactId, String version, String classifier, String extension);

    /**
     * Return a list of multiparts which are used to attract the corresponding upload method of nexus.
     *
     * @param hostedRepository
     * @param groupId
     * @param artifactId
     * @param version
     * @param classifier
     * @param extension
     * @param inputFile
     * @return
     */
    protected abstract List<MultipartBody.Part> getMultiParts(String hostedRepository, String groupId, String artifactId, String version, String classifier, String extension, File inputFile);

    /**
     * Return a download url of nexus to download file.
     *
     * @param hostedRepository
     * @param groupId
     * @param artifactId
     * @param version
     * @param classifier
     * @param extension
     * @return
     */
    protected abstract String getDownloadUrl(String hostedRepository, String groupId, String artifactId, String version, String classifier, String extension);

    /**
     * Upload file to nexus. If upload succeed, return value is a download url of nexus which points to this file.
     * If upload failed, a exception will be throw.
     *
     * @param hostedRepository
     * @param groupId
     * @param artifactId
     * @param version
     * @param classifier
     * @param extension
     * @param inputFile
     * @return
     */
    public String uploadFile(String hostedRepository, String groupId, String artifactId, String version, String classifier, String extension,
                             File inputFile) {

        String uploadUrl = this.getUploadUrl(hostedRepository, groupId, artifactId, version, classifier, extension);

        List<MultipartBody.Part> parts = this.getMultiParts(hostedRepository, groupId, artifactId, version, classifier, extension, inputFile);

        try {
            Response<ResponseBody> response = this.nexusService.putUpload(this.getBasicAuth(), uploadUrl, parts).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Nexus answered " + response.code() + " " + response.message());
            }
            return this.getDownloadUrl(hostedRepository, groupId, artifactId, version, classifier, extension);
        } catch (IOException e) {
            String error = String.format("Upload file to nexus failed, request url is [%s], file path is [%s].",
                    ("http://" + this.host + ":" + this.port + "/" + uploadUrl), inputFile.getAbsolutePath());
            log.error(error, e);
            throw new MicroserviceException(error, e);
        }
    }

    /**
     * Download file from nexus to outputFile.
     *
     * @param hostedRepository
     * @param groupId
     * @param artifactId
     * @param version
     * @param classifier
     * @param extension
     * @param outputFile
     * @return
     */
    public boolean downloadFile(String hostedRepository, String groupId, String artifactId, String version, String classifier,
                                String extension, File outputFile) {
        String downloadUrl = this.getDownloadUrl(hostedRepository, groupId, artifactId, version, classifier, extension);

        Call<ResponseBody> call = this.nexusService.downLoad(this.getBasicAuth(), downloadUrl);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            ResponseBody body = call.execute().body();
            // No body is returned for unsuccessful responses; outputFile is then left as it was
            if (body == null) {
                return false;
            }
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(outputFile);
            IOUtils.copy(inputStream, outputStream);
            return true;
        } catch (IOException e) {
            log.error(String.format("Download file from nexus failed, request url is [%s], file path is [%s].",
                    ("http://" + this.host + ":" + this.port + "/" + downloadUrl), outputFile.getAbsolutePath()), e);
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Get basic auth parameter.
     *
     * @return
     */
    protected String getBasicAuth() {
        String credential = this.userName + ":" + this.password;
        try {
            credential = new String(Base64.encodeBase64(credential.getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("Get basic auth failed", e);
        }
        return "Basic " + credential;
    }

    /**
     * Convert method. Replace each {...} placeholder of the given url format with %s.
     *
     * @param str
     * @return
     */
    protected String convertFormat(String str) {
        return StringUtils.replaceAll(str, "\\{[^\\{\\}]*\\}", "%s");
    }

    /**
     * Convert method. Format groupId to url format.
     *
     * @param groupId
     * @return
     */
    protected String formatGroupIdUrl(String groupId) {
        return StringUtils.replaceAll(groupId, "\\.", "/");
    }

    /**
     * Return nexus file name.
     *
     * @param artifactId
     * @param version
     * @param classifier
     * @param extension
     * @return
     */
    protected String getNexusFileName(String artifactId, String version, String classifier, String extension) {
        String nexusFileName = artifactId + "-" + version;
        if (StringUtils.isNoneEmpty(classifier)) {
            nexusFileName += "-" + classifier;
        }
        nexusFileName += "." + extension;

        return nexusFileName;
    }

    /**
     * Get multipart object.
     *
     * @param key
     * @param inputFile
     * @return
     */
    protected MultipartBody.Part getPart(String key, File inputFile) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), inputFile);
        return MultipartBody.Part.createFormData(key, inputFile.getName(), requestBody);
    }

    /**
     * Get multipart object.
     *
     * @param key
     * @param value
     * @return
     */
    protected MultipartBody.Part getPart(String key, String value) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
        return MultipartBody.Part.createFormData(key, null, requestBody);
    }

    /**
     * Create nexus service.
     *
     * @param baseUrl
     * @return
     */
    private NexusService createNexusService(String baseUrl) {

        if (null == this.okHttpClient) {
            log.warn("OkHttpClient is not initialized, start to get okHttpClient from spring context.");
            try {
                this.okHttpClient = SpringUtil.getBean(OkHttpClient.class);
            } catch (Exception e) {
                String error = "OkHttpClient is not initialized and cannot be get from spring context.";
                log.error(error);
                throw new MicroserviceException(error, e);
            }
        }

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(this.okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        return retrofit.create(NexusService.class);
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String userName() {
        return userName;
    }

    public String password() {
        return password;
    }

    public NexusConfiguration nexusConfiguration() {
        return nexusConfiguration;
    }

    public NexusService nexusService() {
        return nexusService;
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    public NexusClient host(String host) {
        this.host = host;
        return this;
    }

    public NexusClient port(int port) {
        this.port = port;
        return this;
    }

    public NexusClient userName(String userName) {
        this.userName = userName;
        return this;
    }

    public NexusClient password(String password) {
        this.password = password;
        return this;
    }

    public NexusClient nexusConfiguration(NexusConfiguration nexusConfiguration) {
        this.nexusConfiguration = nexusConfiguration;
        return this;
    }

    public NexusClient nexusService(NexusService nexusService) {
        this.nexusService = nexusService;
        return this;
    }

    public NexusClient okHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }


}
