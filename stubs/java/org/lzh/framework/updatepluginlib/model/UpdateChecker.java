// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): decides whether an Update is newer.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateChecker {
    boolean check(Update update);
}
