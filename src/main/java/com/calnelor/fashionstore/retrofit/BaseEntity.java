package com.calnelor.fashionstore.retrofit;

/**
 * Envelope of every reply: { "data": T, "meta": { "access_token": ... } }
 */
public class BaseEntity<T> {
    private T data;
    private MetaBean meta;

    public T getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean {
        /**
         * a new token, when the server hands one out
         */
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
