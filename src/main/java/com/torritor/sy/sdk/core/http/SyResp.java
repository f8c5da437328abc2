/*
 * Generic reply wrapper filled by Gson. ret is a boxed Integer that stays null when the key is
 * absent, so callers compare it with Integer.valueOf(1).equals(ret) instead of unboxing it.
 */
package com.torritor.sy.sdk.core.http;

/**
 * sy 服务端统一返回
 * <p>
 * ret 1 为成功，501~504 为 token 失效（见 EntityCallback），content 为具体数据
 */
public class SyResp<T> {

    private Integer ret;
    private String msg;
    private T content;

    public Integer getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SyResp{ret=" + ret + ", msg='" + msg + "', content=" + content + "}";
    }
}
