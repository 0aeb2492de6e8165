/*
 * Feeds a list of ZoomDoument records into a list view and inflates one row per position. Each row
 * shows a type icon chosen from the file extension, the name, the update date and a readable size.
 * The list is kept as given and can be swapped with setList. getDataSize is static, so it can
 * format sizes without an adapter.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.model.ZoomDoument;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DocAdapter extends BaseAdapter {

    /**
     * getCount and getItem treat a null list as empty.
     */
    private List<ZoomDoument> mList;
    private Context mContext;

    public List<ZoomDoument> getList() {
        return mList;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the view only refreshes when the
     * caller triggers it.
     */
    public void setList(List<ZoomDoument> mList) {
        this.mList = mList;
    }

    public DocAdapter(Context context, List<ZoomDoument> list){
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList==null?null:mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZoomDoument item = mList.get(position);
        // A new row is inflated on every call and convertView is not reused, so each branch below
        // has to set every field it uses.
        View view = View.inflate(mContext, R.layout.item_document, null);
        ImageView icon = (ImageView) view.findViewById(R.id.ivDocIcon);
        TextView name = (TextView) view.findViewById(R.id.tvDocName);
        TextView updateTime = (TextView) view.findViewById(R.id.tvDocTime);
        TextView size = (TextView) view.findViewById(R.id.tvDocSize);
        String ext = item.getExt();
        // The checks run in order and the first substring match wins. So "pptx" gets the slide
        // icon and "docx" the word icon, while "jpg" and "jpeg" both reach the picture icon
        // through "jp". Any other extension gets the general icon.
        if(ext.contains("ppt")){
            icon.setImageResource(R.mipmap.ico_attachment_type_ppt);
        } else if(ext.contains("doc")){
            icon.setImageResource(R.mipmap.ico_attachment_type_word);
        } else if(ext.contains("xls")){
            icon.setImageResource(R.mipmap.ico_attachment_type_excel);
        } else if(ext.contains("pdf")){
            icon.setImageResource(R.mipmap.ico_attachment_type_pdf);
        } else if(ext.contains("png")|| ext.contains("jp") ){
            icon.setImageResource(R.mipmap.ico_attachment_type_picture);
        } else {
            icon.setImageResource(R.mipmap.ico_attachment_type_general);
        }
        name.setText(item.getName());
        // The update time is turned into text and read as yyyyMMddhhmmss. If parsing fails,
        // dateText stays empty and the label shows no date.
        String updateTimeText =item.getUpdate_time()+"";
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddhhmmss");
        SimpleDateFormat simpleFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        String dateText = "";
        try {
            Date date = simpleFormat.parse(updateTimeText);
            dateText=simpleFormat2.format(date);
        } catch (ParseException e) {
        }
        // The prefix is added even when dateText is empty, so a failed parse still shows the label
        // with no date after it.
        String timeString = "更新："+dateText;
        updateTime.setText(timeString);
        // The size prefix is followed by the text getDataSize builds from the raw byte count.
        String docSize = "大小:"+getDataSize(item.getSize());
        size.setText(docSize);
        return view;
    }

    /**
     * Divides the byte count by powers of 1024 until it fits below the next unit, then formats it
     * with two decimals. For example, 500 gives "500bytes", 1536 gives 1.5 and prints "1.50KB",
     * and 5242880 gives "5.00MB". Anything from 1024^4 upward returns "size: error".
     */
    public static String getDataSize(long size){
        DecimalFormat  formatter = new DecimalFormat("####.00");
        if (size < 1024){
            return size+"bytes";
        }else if(size < 1024 * 1024){
            float kbsize = size / 1024f;
            return formatter.format(kbsize) + "KB";
        }else if(size<1024*1024*1024){
            float mbsize = size / 1024f/ 1024f;
            return formatter.format(mbsize) + "MB";
        }else if(size<1024L*1024*1024*1024){
            float gbsize = size / 1024f/ 1024f/ 1024f;
            return formatter.format(gbsize) + "GB";
        }else{
            return "size: error";
        }
    }

}
