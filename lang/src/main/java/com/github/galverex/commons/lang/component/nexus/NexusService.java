package com.github.galverex.commons.lang.component.nexus;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

interface NexusService {
    /**
     * Interface to connect "PUT" method of nexus.
     *
     * @param auth
     * @param uploadUrl
     * @param parts
     * @return
     */
    @Multipart
    @PUT("{uploadUrl}")
    Call<ResponseBody> putUpload(@Header("Authorization") String auth,
                                 @Path(value = "uploadUrl", encoded = true) String uploadUrl,
                                 @Part List<MultipartBody.Part> parts);

    /**
     * Interface to connect "GET" method of nexus.
     *
     * @param auth
     * @param downloadUrl
     * @return
     */
    @Streaming
    @GET("{downloadUrl}")
    Call<ResponseBody> downLoad(@Header("Authorization") String auth,
                                @Path(value = "downloadUrl", encoded = true) String downloadUrl);

}
