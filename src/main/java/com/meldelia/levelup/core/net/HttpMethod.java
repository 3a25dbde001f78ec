package com.meldelia.levelup.core.net;

/**
 * The HTTP methods the API uses.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
