package com.tt.tr.tret.model.request;

/**
 * Answer of image/upload: code "200" with the stored image's url, or another code and a message.
 */
public class ImageUploadBody {

    public String msg;

    public String code;

    public String url;
}
