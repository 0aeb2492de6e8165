// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): how the check is sent.
package org.lzh.framework.updatepluginlib.model;

public enum HttpMethod {
    GET, POST
}
