// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): makes the "new version" dialog.
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class DialogCreator {
    /** The dialog runs onUpdate when the user wants the update, onCancel when not. */
    public abstract Dialog create(Update update, Activity activity, Runnable onUpdate, Runnable onCancel);
}
