/*
 * Servlet helpers for moving files. One streams a local file to the client as a download
 * attachment, one pulls uploaded files out of a multipart request, and one writes an upload to a
 * local file. Each logs an I/O failure and rethrows it as MicroserviceException, so callers see
 * only unchecked errors.
 */
package com.github.galverex.commons.lang.util;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;

public class ServletUtil {

    private static final Logger log = LoggerFactory.getLogger(ServletUtil.class);
    
    public static void pushFileToResponse(@NotNull String fileName, @NotNull File file,
            @NotNull HttpServletResponse response) {
        // reset() clears any buffered body, headers and status before the download headers are
        // set. It fails with IllegalStateException if the response is already committed.
        response.reset();
        response.setContentType("APPLICATION/OCTET-STREAM");

        ServletOutputStream out = null;
        InputStream inStream = null;

        try {
            // 响应头按ISO-8859-1写出，文件名的UTF-8字节原样送出，与平台默认编码无关
            fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            out = response.getOutputStream();
            inStream = new FileInputStream(file);

            IOUtils.copy(inStream, out);
            // Status and flush come after the copy. flushBuffer commits the response, so no header
            // can change after it.
            response.setStatus(HttpServletResponse.SC_OK);
            response.flushBuffer();
        } catch (IOException e) {
            String message = String.format("Download error log failed, error log name is [%s]", file
                    .getName());
            log.error(message, e);
            throw new MicroserviceException(message, e);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(inStream);
        }
    }

    /**
     * 从MultipartHttpServletRequest中拉取文件列表。
     * 
     * @param request
     * @param multipartResolver
     *            为null时从Spring容器中取得。
     * @param key
     *            参数名称，当key为null时，取出MultipartHttpServletRequest中所有的file。
     * @return
     */
    public static List<MultipartFile> pullFileFromMultipartRequest(
            @NotNull HttpServletRequest request, MultipartResolver multipartResolver, String key) {
        // Without a resolver, one is looked up by type through SpringUtil.getBean. isMultipart
        // checks the request content, not its Java class, so the later cast still needs a request
        // already wrapped as MultipartHttpServletRequest.
        if (null == multipartResolver) {
            multipartResolver = SpringUtil.getBean(MultipartResolver.class);
        }

        // 判断 request 是否有文件上传,即多部分请求
        if (!multipartResolver.isMultipart(request)) {
            throw new MicroserviceException("HttpServletRequest is not MultipartHttpServletRequest");
        }

        // 转换成多部分request
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;

        // 取得request中的所有文件
        MultiValueMap<String, MultipartFile> fileMap = multipartRequest.getMultiFileMap();
        List<MultipartFile> fileList = null;
        // With a key, returns the list for that part name, which is null when no part has it.
        // Without a key, flattens every part's files into one new list in map order.
        if (null != key) {
            fileList = fileMap.get(key);
        } else {
            fileList = new ArrayList<MultipartFile>();
            for (List<MultipartFile> list : fileMap.values()) {
                fileList.addAll(list);
            }
        }

        return fileList;
    }

    /**
     * 将Multipart格式的对象保存给本地文件
     * 
     * @param multipartFile
     * @param outputFile
     */
    public static void saveMultipartFile(MultipartFile multipartFile, File outputFile) {
        try {
            // transferTo throws IllegalStateException if the upload was already moved or read.
            // Both that and IOException become a MicroserviceException.
            multipartFile.transferTo(outputFile);
        } catch (IllegalStateException | IOException e) {
            String error = String.format("Save Multipart file failed. Original filename is %s ,output fileName is %s",
                    multipartFile.getOriginalFilename(),outputFile.getName());
            log.error(error,e);
            throw new MicroserviceException(error, e);
        }
    }

}
