// Stand-in for the AlertView library's listener (com.bigkoo.alertview): destructive then other buttons from 0, cancel -1.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
