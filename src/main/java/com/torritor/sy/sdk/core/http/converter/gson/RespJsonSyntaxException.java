/*
 * Parse failure that carries the raw response text. The message and cause come from the original
 * exception, so getResponseBody is the only added information.
 */
package com.torritor.sy.sdk.core.http.converter.gson;

import com.google.gson.JsonParseException;

/**
 * 返回内容无法转换为实体时抛出，带上原始的返回内容，便于排查
 */
public class RespJsonSyntaxException extends JsonParseException {

    private final String responseBody;

    public RespJsonSyntaxException(String responseBody, Throwable cause) {
        super(cause.getMessage(), cause);
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
