// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): where and how to ask for an update.
package org.lzh.framework.updatepluginlib.model;

import java.util.Map;

public class CheckEntity {
    private String url;
    private Map<String, String> params;
    private HttpMethod method = HttpMethod.GET;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }
}
