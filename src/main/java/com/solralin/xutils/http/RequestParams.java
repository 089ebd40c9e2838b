/*
 * getEntity picks the body in a fixed order: an entity that was set, then a multipart form of the
 * added files, then no body at all.
 */
package com.solralin.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The body of a request: a multipart form of files, or an entity set whole, which wins.
 */
public class RequestParams {

    /**
     * Insertion order fixes the order of the parts, and adding a key again replaces its file.
     */
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;

    public void addBodyParameter(String key, File file) {
        files.put(key, file);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /**
     * @return the entity to send, or null for no body.
     */
    HttpEntity getEntity() {
        if (bodyEntity != null) return bodyEntity;
        if (files.isEmpty()) return null;
        // A new multipart entity is built on every call.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, File> entry : files.entrySet()) {
            builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }
        return builder.build();
    }
}
