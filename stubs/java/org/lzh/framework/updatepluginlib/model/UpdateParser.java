// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): turns the check's answer into an Update.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateParser {
    Update parse(String response);
}
