/*
 * Shows the remark text of the host LiveShowActivity's current zoom, with a fixed placeholder when
 * there is none. onAttach stores the host, and onCreateView reads it through initView. This relies
 * on the Fragment lifecycle running attach before the view is created.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.ui.LiveShowActivity;

public class SummaryFragment extends Fragment {

    private LiveShowActivity mActivity;

    private TextView tvSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        tvSummary = (TextView) view.findViewById(R.id.tvSummary);
        initView();
        return view;
    }

    /**
     * A null remark and an empty remark both fall back to the same placeholder string, so the view
     * never stays blank.
     */
    private void initView() {
        String txt = mActivity.getZoom().getRemark();
        if (txt == null || txt.length() == 0) {
            tvSummary.setText("暂无内容");
        } else {
            tvSummary.setText(txt);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is of any other class, attach throws a ClassCastException before any
            // view is built.
            mActivity = (LiveShowActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
}
