/*
 * Shows the user's gifts in a horizontal bar with their bonus points, and sends the selected gift
 * to the anchor of the host activity's zoom. onCreateView sets up an adapter with no list, then
 * loadData fetches gifts through the GiftGet singleton and fills it in. A row tap stores the index
 * and the item, and the send button reads both. Sending lowers the local count at once, makes two
 * requests in sequence, and passes the gift to the SendGiftCallback set by the host once both
 * succeed. mActivity comes from onAttach and is only read when sending.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridario.live.R;
import com.bridario.live.rongcloud.model.GiftData;
import com.bridario.live.rongcloud.model.GiftGet;
import com.bridario.live.rongcloud.model.GiftItem;
import com.bridario.live.rongcloud.model.GiftPost;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment {
    private LiveShowActivity mActivity;
    private HorizontalListView hlgiftLst;
    private Button btnGiftSend;
    private GiftAdapter giftAdapter;
    private TextView tvJifen;
    /**
     * The gift picked by the last tap, or null when nothing is picked or it was just removed.
     */
    private GiftItem item;
    private List<GiftItem> lstGift;
    /**
     * Index of item within lstGift, which the send handler uses to remove it.
     */
    private int position = 0;
    /**
     * Set in onCreateView and used only for toasts.
     */
    private Context context;
    private static String TAG = "GiftFragment";


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View v, int p, long id) {
            List<GiftItem> list = giftAdapter.getList();
            // position and item are stored together so the send handler can remove by index and
            // change the count by reference.
            position = p;
            item = list.get(position);
            giftAdapter.setSelectedID(position);
            giftAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item == null) {
                // Pressing send with nothing selected only shows a toast and sends nothing.
                Toast.makeText(context, "请选择礼物类型", Toast.LENGTH_SHORT).show();
            } else {
                int count = item.getCount();
                // A gift with count 0 is removed by the stored position and the selection is
                // cleared, in the adapter too.
                if (count == 0) {
                    // Removal is by index. For example, with gifts [A, B, C] and B at index 1 with
                    // count 0, B is removed and C moves to index 1, so the old selection would now
                    // point at C.
                    lstGift.remove(position);
                    giftAdapter.setSelectedID(-1);
                    giftAdapter.notifyDataSetChanged();
                    item = null;
                    Toast.makeText(context, "该礼物类型已经用完", Toast.LENGTH_SHORT).show();
                } else {
                    // The count drops locally before any request is sent. If sendPresent fails,
                    // its error callback restores it.
                    final GiftItem gift = item;
                    // For example, a count of 3 shows 2 at once, and a failed sendPresent brings
                    // it back to 3.
                    gift.setCount(--count);
                    giftAdapter.notifyDataSetChanged();
                    // Sending takes two requests: sendPresent to the anchor, then sendGift.
                    // mSendGiftCallback fires only after both succeed. Both use the gift picked
                    // when send was pressed, whatever is selected by the time they run.
                    GiftPost.getInstance().sendPresent(mActivity.getZoom().getAnchor_id(), gift.getId(), new GiftPost.GiftPostCallback() {
                        @Override
                        public void success(String json) {
                            GiftPost.getInstance().sendGift(gift.getId(), new GiftPost.GiftPostCallback() {
                                @Override
                                public void success(String json) {
                                    if (mSendGiftCallback != null) {
                                        mSendGiftCallback.success(gift);
                                    }
                                }

                                @Override
                                public void error() {

                                }
                            });
                        }

                        @Override
                        public void error() {
                            // Adds one to the current count rather than restoring a saved value.
                            gift.setCount(gift.getCount() + 1);
                            giftAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_giftbar, container, false);
        hlgiftLst = (HorizontalListView) view.findViewById(R.id.gifthlv);
        btnGiftSend = (Button) view.findViewById(R.id.btnGiftSend);
        tvJifen = (TextView) view.findViewById(R.id.tvjifen);
        context = this.getContext();
        // The adapter starts with a null list, which getCount reads as empty until loadData
        // supplies one.
        giftAdapter = new GiftAdapter(view.getContext(), null);
        hlgiftLst.setAdapter(giftAdapter);
        hlgiftLst.setOnItemClickListener(mOnItemClickListener);
        btnGiftSend.setOnClickListener(mOnClickListener);
        loadData();
        return view;
    }

    private void loadData() {
        // The callback is registered before run is called, so the response has a receiver.
        GiftGet.getInstance().setGiftCallback(new GiftGet.GiftCallback() {
            @Override
            public void success(GiftData mGiftData) {
                List<GiftItem> lst = mGiftData.getItem();
                if (lst != null) {
                    lstGift = new ArrayList<GiftItem>();
                    for (GiftItem it : lst) {
                        // Only non-null items of type 0 are kept. If the response has no item
                        // list, lstGift keeps its previous value, which is null on the first load.
                        if (it != null && (it.getType() == 0)) {
                            lstGift.add(it);
                        }
                    }
                }
                giftAdapter.setList(lstGift);
                // The bonus points come from the same response and are shown as plain text.
                tvJifen.setText(mGiftData.getBonusPoint() + "");
                giftAdapter.notifyDataSetChanged();
            }
        });
        GiftGet.getInstance().run();
    }

    /**
     * Notified only after both requests succeed. If it is left null, gifts are still sent but no
     * one is told.
     */
    SendGiftCallback mSendGiftCallback;

    public SendGiftCallback getSendGiftCallback() {
        return mSendGiftCallback;
    }

    public void setSendGiftCallback(SendGiftCallback mSendGiftCallback) {
        this.mSendGiftCallback = mSendGiftCallback;
    }

    public interface SendGiftCallback {
        public void success(GiftItem gift);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a LiveShowActivity, attach fails with a ClassCastException.
            mActivity = (LiveShowActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
}
