/*
 * Hosts a live video player above a tabbed info panel inside a LiveShowActivity. onAttach records
 * the host. onCreateView builds a LiveManager from the host's flag and URL, picks the ratio and
 * orientation, and may show a one-off tip dialog. It then creates the player view, wires the tabs,
 * shrinks the player to a third of the host height and starts playback. The pause, resume, stop
 * and destroy callbacks are forwarded to that LiveManager, and toFull and toSmall switch the
 * player between full and one-third height.
 */
package com.bridario.livelayout;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridario.live.R;
import com.bridario.live.rongcloud.LiveManager;
import com.bridario.live.rongcloud.ui.fragment.DocumentFragment;
import com.bridario.live.rongcloud.ui.fragment.InteractionFragment;
import com.bridario.live.rongcloud.ui.fragment.SummaryFragment;
import com.bridario.live.rongcloud.ui.fragment.TipDlgFragment;
import com.bridario.live.rongcloud.ui.LiveShowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be attached to a LiveShowActivity. onCreateView reads its URL, flag, orientation and height
 * through mBaseActivity, which onAttach sets only for that type.
 */
public class LiveViewFragment extends Fragment implements View.OnClickListener{

    FrameLayout surfaceView;
    LiveShowActivity mBaseActivity;
    private LiveManager liveManager;
    /**
     * Set once the tip dialog has been shown, so a later onCreateView on the same instance skips
     * it; it lives only in this instance and is not saved to a Bundle.
     */
    boolean bTip;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView imgFaceSmall;
    private TextView tvNameSmall, tvAudienceSmall;
    private RelativeLayout rlsmallctl;
    private ImageView ivShareSmall,ivFull;



    /**
     * Needs the inflated root from onCreateView. The pager gets its adapter before the TabLayout
     * is bound, because setupWithViewPager builds its tabs from that adapter's page titles.
     */
    private void initSmallView(View root){
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        imgFaceSmall = root.findViewById(R.id.imgFaceSmall);
        tvNameSmall = root.findViewById(R.id.NamTvSmall);
        tvAudienceSmall = root.findViewById(R.id.commTvSmall);
        rlsmallctl = root.findViewById(R.id.rlsmallctl);

        ivShareSmall = root.findViewById(R.id.ivShareSmall);
        ivFull = root.findViewById(R.id.ivFull);

        ivShareSmall.setOnClickListener(this);
        ivFull.setOnClickListener(this);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both so index i of
     * each belongs to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * No bounds check; the pager only asks for positions below getCount.
         */
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Uses the child fragment manager so the three pages (summary, interaction, documents) are
     * nested in this fragment's lifecycle; setCurrentItem(1) opens on the interaction tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SummaryFragment(), "简介");
        adapter.addFragment(new InteractionFragment(), "互动");
        adapter.addFragment(new DocumentFragment(), "文档");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
    }
    public LiveViewFragment() {

    }

    /**
     * Requires onCreateView to have run, since surfaceView and rlsmallctl are set there; the
     * player takes the whole host height and the small control bar is hidden.
     */
    public void toFull(){
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.height = mBaseActivity.height;
        surfaceView.setLayoutParams(lp);
        rlsmallctl.setVisibility(View.GONE);
    }

    /**
     * Integer division truncates, e.g. a host height of 1000 gives a 333-pixel player, 1920 gives
     * 640; the small control bar becomes visible again.
     */
    public void toSmall(){
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.height = mBaseActivity.height/3;
        surfaceView.setLayoutParams(lp);
        rlsmallctl.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liveview, container, false);
        surfaceView = (FrameLayout) view.findViewById(R.id.player_surface);

        //创建播放器对象
        liveManager = new LiveManager.Builder(mBaseActivity).build(mBaseActivity.mFlag)
                .setDataSource(mBaseActivity.mUrl);

        // 设置组件尺寸比例
        int ratio = 0;
        // ratio is 1 only when zoom status is 1, otherwise 0.
        if (mBaseActivity.getZoom().getStatus() == 1){
            // Fixed before createView, which takes the ratio as an argument; later zoom changes do
            // not reach this value.
            ratio = 1;
        }

        // 设置方向
        int orientation = LiveManager.Orientation_PORT;
        // Landscape never offers the tip dialog.
        if (mBaseActivity.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = LiveManager.Orientation_LAND;
        } else if (mBaseActivity.mFlag == 1 && !bTip){// 是否显示提示
            // Shown through the child fragment manager so the dialog belongs to this fragment; it
            // appears only in portrait when mFlag is 1 and this instance has not shown it yet.
            FragmentManager fm = getChildFragmentManager();
            TipDlgFragment tipDlg = new TipDlgFragment();
            tipDlg.show(fm, "dialog");

            bTip = true;
        }

        // Must precede toSmall, which resizes surfaceView's layout params after the player view is
        // placed in it.
        liveManager.createView(surfaceView, ratio, orientation);
        initSmallView(view);

        // Runs after initSmallView because it toggles rlsmallctl; the player therefore always
        // starts at one third of the host height.
        toSmall();
        // Sets the same URL the builder already received, then starts playback.
        playShow(mBaseActivity.mUrl);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LiveShowActivity) {
            mBaseActivity = (LiveShowActivity) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // liveManager is only created in onCreateView, so the null check covers callbacks that
        // arrive before a view was ever built; the same guard appears in each forwarded callback.
        if(liveManager!=null)
            liveManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(liveManager!=null)
            liveManager.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(liveManager!=null)
            liveManager.destroy();
    }

    @Override
    public void onStop() {
        // Android calls onPause, then onStop, then onDestroy, so the manager sees pause, stop and
        // destroy in that order.
        super.onStop();
        if(liveManager!=null)
            liveManager.stop();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * An IOException from start is printed and swallowed, so onCreateView still returns its view
     * when playback fails to start.
     */
    private void playShow(String liveUrl){
        liveManager.setDataSource(liveUrl);
        try {
            liveManager.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
