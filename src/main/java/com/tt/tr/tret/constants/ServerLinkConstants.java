package com.tt.tr.tret.constants;

import com.tt.tr.tret.BuildConfig;

/**
 * Server and storage addresses. Not final: LoginActivity replaces BASE_URL with the address
 * typed on its first page, and tests point BASE_URL and IMAGE_BASE_URL at a local server.
 */
public class ServerLinkConstants {

    public static String BASE_URL = BuildConfig.BASE_URL;

    public static String IMAGE_BASE_URL = BuildConfig.IMAGE_BASE_URL;

    // Start of the remote folder an image is uploaded into.
    public static String IMAGE_STORAGE_PREFIX = BuildConfig.IMAGE_STORAGE_PREFIX;

    // Image URLs that start with this are bucket paths, not loadable web URLs.
    public static String BUCKET_PREFIX = BuildConfig.BUCKET_URL;
}
