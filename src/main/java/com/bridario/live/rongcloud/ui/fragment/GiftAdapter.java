/*
 * Binds gift items into the rows of a horizontal gift bar, each row showing a remotely loaded
 * picture, the name and the owned count, with at most one row highlighted. The selection is stored
 * as a row position in selectedID, where -1 means none. The owner sets it and calls
 * notifyDataSetChanged, and getView then redraws the selected and unselected styles.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridario.live.R;
import com.bridario.live.rongcloud.model.GiftItem;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private List<GiftItem> mList;
    private Context mContext;
    /**
     * This is compared against row positions, so it has to be reset when items are removed and
     * later positions shift.
     */
    private int selectedID = -1;

    public List<GiftItem> getList() {
        return mList;
    }

    public void setList(List<GiftItem> mList) {
        this.mList = mList;
    }

    public int getSelectedID() {
        return selectedID;
    }

    public void setSelectedID(int selectedID) {
        this.selectedID = selectedID;
    }

    public GiftAdapter(Context context, List<GiftItem> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftItem item = mList.get(position);
        View view = View.inflate(mContext, R.layout.item_giftadapter, null);
        ImageView pic = (ImageView) view.findViewById(R.id.ivitemgift);
        TextView name = (TextView) view.findViewById(R.id.tvitemgiftname);
        TextView number = (TextView) view.findViewById(R.id.tvitemgiftnumber);
        // Both branches set the selected state and the text color, because every row is freshly
        // inflated with nothing carried over.
        if (position == selectedID){
            view.setSelected(true);
            name.setTextColor(mContext.getResources().getColor(
                    R.color.giftItemTextHight));
        } else {
            view.setSelected(false);
            name.setTextColor(mContext.getResources().getColor(
                    R.color.giftItemTextLow));
        }
        // Picasso fits the image to the view and shows the head picture while loading and if
        // loading fails.
        Picasso.with(view.getContext()).load(item.getImage_url_normal())
                .fit().placeholder(R.mipmap.ic_headpic)
                .error(R.mipmap.ic_headpic).into(pic);
        name.setText(item.getName());
        // The count shown is the item's current value, which GiftFragment changes in place before
        // refreshing.
        number.setText("已有" + item.getCount());
        return view;
    }

}
