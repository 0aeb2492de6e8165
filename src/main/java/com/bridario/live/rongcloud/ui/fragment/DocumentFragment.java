/*
 * Shows the documents of the host LiveShowActivity's current zoom in a list, or an empty-state
 * label when there are none, and opens the one the user taps. onAttach stores the host activity
 * and onCreateView reads it. The Fragment lifecycle runs attach before view creation, so the
 * reference is set in time. A tap on a pdf extension opens PDFViewActivity, and any other type
 * opens WebviewActivity.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.WebviewActivity;
import com.bridario.live.office.PDFViewActivity;
import com.bridario.live.rongcloud.model.ZoomDoument;
import com.bridario.live.rongcloud.ui.LiveShowActivity;

import java.util.List;

public class DocumentFragment extends Fragment {
    private DocAdapter adapterDoc;
    private ListView lstDoc;
    private TextView tvKong;
    private LiveShowActivity mActivity;

    private void initView() {

    }

    /**
     * This is only registered once the adapter exists, so adapterDoc is set whenever it runs.
     * position indexes straight into the adapter's list.
     */
    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ZoomDoument zd = adapterDoc.getList().get(position);
            if (zd.getExt().contains("pdf")) {
                // The PDF viewer gets the URL under PATH and the display name under FILE, while
                // the web view below only gets URL.
                Intent intent = new Intent(mActivity, PDFViewActivity.class);
                intent.putExtra("PATH", zd.getUrl());
                intent.putExtra("FILE", zd.getName());
                startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("URL", zd.getUrl());
                startActivity(intent);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        lstDoc = (ListView) view.findViewById(R.id.lstDocument);
        tvKong = (TextView) view.findViewById(R.id.tvKong);
        List<ZoomDoument> lst = mActivity.getZoom().getDocuments();
        // A null list and an empty list both hide the list and show tvKong. In that case no
        // adapter or click listener is attached.
        if (lst == null || lst.size() == 0) {
            tvKong.setVisibility(View.VISIBLE);
            lstDoc.setVisibility(View.GONE);
        } else {
            adapterDoc = new DocAdapter(mActivity, lst);
            lstDoc.setAdapter(adapterDoc);
            lstDoc.setOnItemClickListener(mOnItemClickListener);
        }
        return view;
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
