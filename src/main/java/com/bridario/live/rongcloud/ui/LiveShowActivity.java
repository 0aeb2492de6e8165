/*
 * Runs a live room screen for either a broadcaster (flag 1) or a viewer (any other flag), built
 * from a JSON room description passed in the launching Intent. onCreate picks a stream URL, builds
 * the player or publisher through LiveManager and joins a RongCloud chat room; playback is started
 * only from the join's success callback. Chat-room events come back through a Handler registered
 * with LiveKit into handleMessage, which updates the shared audience, gift and like counters and
 * appends messages to the chat adapter. Buttons switch between a full-screen layout and a small
 * layout with a tabbed pager, and leaving sends a quit command before stopping play or publish.
 */
package com.bridario.live.rongcloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.squareup.picasso.Picasso;
import com.bridario.live.R;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.LiveManager;
import com.bridario.live.rongcloud.controller.ChatListAdapter;
import com.bridario.live.rongcloud.model.GiftItem;
import com.bridario.live.rongcloud.model.LiveInfo;
import com.bridario.live.rongcloud.model.Url;
import com.bridario.live.rongcloud.model.Zoom;
import com.bridario.live.rongcloud.model.ZoomOpt;
import com.bridario.live.rongcloud.ui.animation.HeartLayout;
import com.bridario.live.rongcloud.ui.fragment.DocumentFragment;
import com.bridario.live.rongcloud.ui.fragment.GiftFragment;
import com.bridario.live.rongcloud.ui.fragment.InteractionFragment;
import com.bridario.live.rongcloud.ui.fragment.SummaryFragment;
import com.bridario.live.rongcloud.ui.fragment.TipDlgFragment;
import com.bridario.live.rongcloud.ui.message.AnnouncementMessage;
import com.bridario.live.rongcloud.ui.message.GiftMessage;
import com.bridario.live.rongcloud.ui.widget.ChatListView;
import com.bridario.livelayout.SoftKeyBoardListener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 直播间界面
 */
public class LiveShowActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback {
    public static final String TAG = "LiveShowActivity";
    /**
     * Makes the broadcaster's portrait tip dialog appear at most once per activity instance;
     * initView sets it after showing the dialog.
     */
    private boolean bTip = false;

    /**
     * Read from KEY_FLAG with a default of 0. Only the value 1 selects the broadcaster branches
     * (timer, camera switch, publish stop, confirm-on-exit); every other value takes the viewer
     * path.
     */
    public int mFlag;// 0 观众 1 主播
    /**
     * KEY_URL carries a JSON string parsed by Url.fromJson, and is read only for the broadcaster.
     * KEY_TARGETID carries the room JSON that Zoom.fromJson parses, not a bare id.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_TARGETID = "targetId";

    /**
     * Command names sent as CommandMessage with the current user id as data; handleMessage matches
     * incoming commands against these exact strings.
     */
    public static final String USER_JOIN = "user.join";
    public static final String USER_QUIT = "user.quit";
    /**
     * 直播控件
     */
    private FrameLayout surfaceView;

    /**
     * 聊天室控件
     */
    private ChatListView chatListView;


    /**
     * 布局：点赞动画
     */
    private HeartLayout heartLayout;

    /**
     * 背景点击事件
     */
    private ViewGroup background;

    /**
     * 关闭按钮
     */
    private Button btnClose;

    /**
     * 切换摄像头
     */
    private Button btnSwitchCamera;

    /**
     * 主播信息
     */
    private RelativeLayout rlpic;//主播信息
    private ImageView imgFace;//主播头像
    private TextView tvName;//主播名字
    private TextView tvAudience;//在线观众

    /**
     * 礼物提示
     */
    private LinearLayout rlgift;//礼物提示
    private TextView tvGift;//礼物值


    /**
     * 操作
     */
    private TextView tvChat;
    private ImageView ivShare;
    private ImageView ivLove;
    private ImageView ivSmall;
    private ImageView ivGift;
    private LinearLayout llLove;//点赞
    private TextView tvHeartCount;

    private ImageView ivShareSmall;
    private ImageView ivFull;

    private LinearLayout llInputParent;//发送信息框
    private LinearLayout llOptParent;//聊天操作
    private EditText etInput;
    private TextView sendInput;

    private GiftFragment giftPanel;
    private RelativeLayout flFragment;

    /**
     * 直播客户端
     */
    private LiveManager liveManager;
    /**
     * Stream source chosen in onCreate; for a viewer whose room status is neither 1 nor 2 it stays
     * null.
     */
    public String mUrl;
    /**
     * Chat room id in the form "<zoom id>@<tenant id>", e.g. room 42 with tenant "t" gives "42@t".
     */
    public String mTargetId;
    /**
     * Seeded from the room data in onCreate, then adjusted by chat events; loadChatRoomInfo
     * overwrites it with the member count.
     */
    private long mAudienceCount;
    private long mGiftCount;
    private long mHeartCount;
    private Zoom mZoom;

    private PowerManager.WakeLock wakeLock;
    private ChatListAdapter chatListAdapter;

    private Random random = new Random();
    /**
     * 聊天室消息通过此Handler回调并更新ui。
     */
    private Handler handler = new Handler(this);

    /**
     * Screen size in pixels, captured once in onCreate and not refreshed on rotation;
     * showSmallScreen sizes the video from height.
     */
    public int height;
    public int width;

    /**
     * Assigned from the room in onCreate; the branches below read mZoom.getStatus() directly.
     */
    private int mStatus = 0;

    private OrientationEventListener orientationEventListener;

    public Zoom getZoom() {
        return mZoom;
    }

    private RelativeLayout rlsmallctl;
    private TabLayout tabLayout;

    public ChatListAdapter getChatListAdapter() {
        return chatListAdapter;
    }

    /**
     * Configuration orientation at creation; initView uses it to pick the LiveManager orientation
     * and decide on the tip dialog.
     */
    public int mCurrentOrientation;

    private ImageView imgFaceSmall;
    private TextView tvNameSmall;
    private TextView tvAudienceSmall;
    private ViewPager viewPager;


    /**
     * Binds the small-layout views. It must run before setFaceValue, which writes into
     * imgFaceSmall, tvNameSmall and tvAudienceSmall.
     */
    private void initSmallView() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        imgFaceSmall = (ImageView) findViewById(R.id.imgFaceSmall);
        tvNameSmall = (TextView) findViewById(R.id.NamTvSmall);
        tvAudienceSmall = (TextView) findViewById(R.id.commTvSmall);
        rlsmallctl = (RelativeLayout) findViewById(R.id.rlsmallctl);

        ivShareSmall = (ImageView) findViewById(R.id.ivShareSmall);
        ivFull = (ImageView) findViewById(R.id.ivFull);
        ivShareSmall.setOnClickListener(this);
        ivFull.setOnClickListener(this);

    }

    /**
     * Builds three tabs in order and opens on index 1, so the interaction tab is shown first.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SummaryFragment(), "简介");
        adapter.addFragment(new InteractionFragment(), "互动");
        adapter.addFragment(new DocumentFragment(), "文档");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so a title belongs to the fragment at the
     * same index. getCount reads the list size, so every addFragment call must happen before
     * setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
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
     * The order of steps matters here: the room JSON must be parsed before the URL and chat id are
     * derived, views must be bound before setFaceValue writes to them, and the handler is
     * registered before startLiveShow joins the room.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveshow);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        // The window flag keeps the screen on while visible, and the bright wake lock is taken as
        // well; onPause and onResume release and take it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // One hold at a time: onResume acquires again and onPause releases it.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        mCurrentOrientation = getResources().getConfiguration().orientation;

        // getIntExtra falls back to 0, so a missing flag opens the viewer path.
        String json = getIntent().getStringExtra(KEY_TARGETID);
        mFlag = getIntent().getIntExtra(KEY_FLAG, 0);
        mZoom = Zoom.fromJson(json);
        mStatus = mZoom.getStatus();

        // Broadcasters publish to the URL passed in KEY_URL. Viewers play the playback URL for
        // status 2 and the RTMP play URL for status 1; any other status leaves mUrl null.
        if (mFlag == 1) {
            String jsonUrl = getIntent().getStringExtra(KEY_URL);
            Url url = Url.fromJson(jsonUrl);
            mUrl = url.getUrl();
        } else {
            if (mZoom.getStatus() == 2) {
                mUrl = mZoom.getPlaybackURL();
            } else if (mZoom.getStatus() == 1) {
                mUrl = mZoom.getRtmpPlayURL();
            }
        }


        // Static field shared through LiveInfo, holding the room id of the room now open.
        LiveInfo.roomId = this.mZoom.getZoom_id();

        mTargetId = String.format("%s@%s", mZoom.getZoom_id(), LiveInfo.tenantId);
        mAudienceCount = mZoom.getAudience_count();
        mGiftCount = mZoom.getGift_count();
        mHeartCount = mZoom.getLike_count();
        // Registered here and removed only inside the quit callbacks in onDestroy.
        LiveKit.addEventHandler(handler);
        /**
         * 初始化view
         */
        initView();
        initSmallView();
        /**
         * 聊天室逻辑
         */
        startLiveShow();

        /**
         * 更新图片等设值
         */
        setFaceValue();

        // Viewers open in the small layout with the tabbed pager; broadcasters keep the
        // full-screen layout.
        if (mFlag != 1)
            showSmallScreen();//小屏


    }

    /**
     * Millisecond value formatted as a clock by timerRunnable; only the broadcaster path starts
     * it.
     */
    private long liveTime;

    /**
     * The start is the epoch less the default time zone's offset. DateFormat formats in that zone,
     * so the first tick reads 00:00:01.
     */
    private void startTimer() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        // In a zone at UTC+8 the offset is 28,800,000 ms, so liveTime starts at -28,800,000, which
        // that zone formats as 00:00:00.
        calendar.add(Calendar.MILLISECOND, -calendar.getTimeZone().getOffset(0));
        liveTime = calendar.getTimeInMillis();
        handler.post(timerRunnable);
    }


    /**
     * 定时器
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself before doing anything else, so it ticks once a
            // second until onDestroy removes it. Elapsed time comes from adding 1000 ms
            // per tick, not from the wall clock.
            handler.postDelayed(timerRunnable, 1000);
            liveTime += 1000;
            CharSequence sysTimeStr = DateFormat.format("HH:mm:ss", liveTime);
            // The elapsed time is written into tvName, so for the broadcaster it replaces the
            // anchor name set by setFaceValue from the first tick on.
            tvName.setText(sysTimeStr);
        }
    };

    /**
     * Updates the portrait flag that the orientation listener compares against, then lets
     * LiveManager relayout the video.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (liveManager != null)
            liveManager.switchScreen(newConfig);


    }

    /**
     * True while the screen is in portrait; set in initView and onConfigurationChanged and read by
     * the orientation listener.
     */
    boolean portrait = true;

    /**
     * Loads the anchor avatar into both the full and small header; a null or blank URL skips
     * loading, and the image views keep what the layout gives them.
     */
    private void setFaceValue() {
        final String faceUrl = mZoom.getAnchor_portrait();
        if (faceUrl != null && faceUrl.trim().length() != 0) {
            Picasso.with(this)
                    .load(faceUrl)
                    .fit()
                    .placeholder(R.mipmap.ic_headpic)
                    .error(R.mipmap.ic_headpic)
                    .into(imgFace);

            Picasso.with(this)
                    .load(faceUrl)
                    .fit()
                    .placeholder(R.mipmap.ic_headpic)
                    .error(R.mipmap.ic_headpic)
                    .into(imgFaceSmall);
        }
        tvName.setText(mZoom.getAnchor_name());
        tvNameSmall.setText(mZoom.getAnchor_name());

        // Counts the current user into the starting figure, e.g. a room reporting 5 shows "6人在看".
        mAudienceCount = mAudienceCount + 1;
        updateAudienceView(mAudienceCount);
        updateGiftView();
        updateHeartView();
    }

    /**
     * 更新观看人数
     */
    private void updateAudienceView(long usercount) {
        // Writes the same text to both the full and the small audience views.
        String txt = usercount + "人在看";
        tvAudience.setText(txt);
        tvAudienceSmall.setText(txt);
    }

    /**
     * 更新礼物数量
     */
    private void updateGiftView() {
        // Prefixing with an empty string turns the long into text; passing a number directly to
        // setText would be taken as a resource id.
        tvGift.setText("" + mGiftCount);
    }

    /**
     * 更新心数量
     */
    private void updateHeartView() {
        // Zero likes shows the plain heart icon. A positive count shows the counter, in units of
        // ten thousand above 9999: 12,345 gives "1万" by integer division, while 9,999 stays
        // "9999".
        if (mHeartCount > 0) {
            ivLove.setVisibility(View.GONE);//心数量
            llLove.setVisibility(View.VISIBLE);
            String text = "" + mHeartCount;
            if (mHeartCount > 9999) {
                text = String.format("%d万", mHeartCount / 10000);
            }
            tvHeartCount.setText(text);
        } else {
            ivLove.setVisibility(View.VISIBLE);//心数量
            llLove.setVisibility(View.GONE);
        }
    }

    /**
     * 页面布局
     */
    private void initView() {
        // Binds the full-screen views, wires listeners and builds the LiveManager; onCreate calls
        // it before initSmallView and setFaceValue.
        background = (ViewGroup) findViewById(R.id.background);
        chatListView = (ChatListView) findViewById(R.id.chat_listview);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        surfaceView = (FrameLayout) findViewById(R.id.player_surface);
        btnClose = (Button) findViewById(R.id.close_btn);
        btnSwitchCamera = (Button) findViewById(R.id.camera_switch_btn);

        rlpic = (RelativeLayout) findViewById(R.id.rlpic);
        imgFace = (ImageView) findViewById(R.id.imgFace);
        tvName = (TextView) findViewById(R.id.NamTv);
        tvAudience = (TextView) findViewById(R.id.commTv);

        rlgift = (LinearLayout) findViewById(R.id.rlgift);

        tvGift = (TextView) findViewById(R.id.tvtopgift);
        tvChat = (TextView) findViewById(R.id.tvChat);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivLove = (ImageView) findViewById(R.id.ivLove);
        ivSmall = (ImageView) findViewById(R.id.ivSmall);
        ivGift = (ImageView) findViewById(R.id.ivGiftM);

        llLove = (LinearLayout) findViewById(R.id.llLove);
        tvHeartCount = (TextView) findViewById(R.id.tvHeartCount);

        llInputParent = (LinearLayout) findViewById(R.id.llinputparent);
        llOptParent = (LinearLayout) findViewById(R.id.lloptparent);
        etInput = (EditText) findViewById(R.id.etInput);
        sendInput = (TextView) findViewById(R.id.sendInput);

        // The gift panel is a fragment declared in the layout; flFragment is its overlay, opened
        // by the gift button and hidden by a tap anywhere on it.
        giftPanel = (GiftFragment) getSupportFragmentManager().findFragmentById(R.id.giftbar);
        flFragment = (RelativeLayout) findViewById(R.id.flfragment);
        flFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flFragment.setVisibility(View.GONE);
            }
        });

        // A chosen gift is announced to the room as a GiftMessage of type "gift". Any exception is
        // caught and dropped, so a failed send shows nothing to the user.
        giftPanel.setSendGiftCallback(new GiftFragment.SendGiftCallback() {
            @Override
            public void success(GiftItem giftItem) {
                if (giftItem != null) {
                    try {

                        GiftMessage giftMessage = new GiftMessage("gift", String.format("%s送了主播一个%s", LiveKit.getCurrentUser().getName(), giftItem.getName()));
                        LiveKit.sendMessage(giftMessage);
                    } catch (Exception e) {
                    }
                }
            }
        });

        tvChat.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivLove.setOnClickListener(this);
        ivSmall.setOnClickListener(this);
        ivGift.setOnClickListener(this);
        llLove.setOnClickListener(this);

        sendInput.setOnClickListener(this);

        // One adapter serves the chat list; joinChatRoom and handleMessage append to it, and
        // getChatListAdapter exposes it.
        chatListAdapter = new ChatListAdapter();
        chatListView.setAdapter(chatListAdapter);

        background.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        // Reverse portrait counts as not portrait here.
        portrait = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        //监听手机方向改变屏幕方向(方向传感器控制)
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {

                //((orientation >= 0) && (orientation <= 30) ) 是竖屏
                if (((orientation >= 0) && (orientation <= 30) || (orientation >= 330))
                        || ((orientation >= 150) && (orientation <= 210))) {
                    if (portrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                }
                //((orientation >= 90) && (orientation <= 120) ) 是横屏
                else if (((orientation >= 90) && (orientation <= 120)) || ((orientation >= 240) && (orientation <= 300))) {
                    if (!portrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                }

            }
        };

        // Broadcasters cannot send gifts and get the elapsed-time clock; viewers cannot switch
        // camera.
        if (mFlag == 1) {
            ivGift.setVisibility(View.GONE);
            startTimer();
        } else {
            btnSwitchCamera.setVisibility(View.GONE);
        }

        // An anchor watching their own room also loses the gift button, whatever the flag.
        if (this.mZoom.getAnchor_id().equals(LiveKit.getCurrentUser().getUserId())) {
            ivGift.setVisibility(View.GONE);
        }


        softKeyboardListener();

        /**
         * 以下是直播创建实例
         */
        liveManager = new LiveManager.Builder(this).build(mFlag).setDataSource(mUrl);

        int live_type = 0;//点播与直播的区别 0 点播 1直播
        // Only status 1 counts as live; status 2 and any other value create an on-demand view.
        if (mZoom.getStatus() == 1) {
            live_type = 1;
        }

        // Portrait is the default; only a landscape configuration switches it. A broadcaster
        // starting in portrait also gets the tip dialog, guarded by bTip.
        int orientation = LiveManager.Orientation_PORT;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = LiveManager.Orientation_LAND;
        } else {
            if (mFlag == 1) {
                if (!bTip) {
                    FragmentManager fm = getSupportFragmentManager();
                    TipDlgFragment tip = new TipDlgFragment();
                    tip.show(fm, "dialog");
                    bTip = true;
                }
            }
        }
        // The player or publisher view is attached inside surfaceView here; playback itself waits
        // for playShow.
        liveManager.createView(surfaceView, live_type, orientation);

        // Static reference to this activity, cleared again in onDestroy.
        LiveInfo.activity = this;
    }

    /**
     * Joining the chat room is the only step here; its success callback starts playback.
     */
    private void startLiveShow() {
        joinChatRoom(mTargetId);
    }

    /**
     * Works out the device's natural orientation from rotation and size: rotation 0 or 180 with a
     * tall screen, or 90 or 270 with a wide one, means a naturally portrait device. A naturally
     * portrait phone at ROTATION_90 gives LANDSCAPE, while a naturally landscape tablet at
     * ROTATION_0 fails the test and also gives LANDSCAPE.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics dm = new DisplayMetrics();

        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;

        if ((rotation == Surface.ROTATION_0 ||
                rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90 ||
                        rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

////////////////////////////////加入聊天室显示相关//////////////////////////////////////////////////////


    /**
     * 加入聊天室
     *
     * @param chatRoomId 聊天室Id。
     */
    private void joinChatRoom(final String chatRoomId) {
        // Any join failure only logs and shows a toast, so playback never starts and no join
        // command is sent.
        LiveKit.joinChatRoom(chatRoomId, 0, new RongIMClient.OperationCallback() {

            @Override
            public void onSuccess() {
                // Steps run in this order: the rules notice for a broadcaster or a live stream, an
                // arrival notice from viewers, the join timestamp, the USER_JOIN command, then
                // playback.
                if (mFlag == 1 || mZoom.getStatus() == 1) {
                    AnnouncementMessage announcementMessage = new AnnouncementMessage("anno", "直播纪律委员：直播内容包含时政新闻、吸烟、低俗、诱惑、暴露等等都将会被禁止直播");
                    chatListAdapter.addMessage(announcementMessage);
                }

                if (mFlag == 0) {
                    InformationNotificationMessage informationMessage = InformationNotificationMessage.obtain(String.format("%s来啦", LiveKit.getCurrentUser().getName()));
                    LiveKit.sendMessage(informationMessage);
                }
                // Until this runs joinAtTime is 0, so no message is dropped as old; after it,
                // handleMessage drops messages sent earlier than this moment.
                joinAtTime = System.currentTimeMillis();

                CommandMessage commandMessage = CommandMessage.obtain(USER_JOIN, LiveKit.getCurrentUser().getUserId());
                LiveKit.sendMessage(commandMessage);
                playShow(mUrl);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "聊天室加入失败! errorCode = " + errorCode);
                Toast.makeText(LiveShowActivity.this, "聊天室加入失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private long joinAtTime;

    /**
     * Pauses the stream and drops the wake lock while hidden; onResume reverses both. The lock is
     * not reference-counted, so one release undoes any number of acquires.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (liveManager != null)
            liveManager.pause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }


    /**
     * resume status
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (liveManager != null)
            liveManager.resume();

        if (wakeLock != null) {
            wakeLock.acquire();
        }

    }

    /**
     * 播放
     */
    private void playShow(String liveUrl) {
        // Sets the source again before starting, since mUrl is only read here after the join
        // succeeds; a start failure is reported with a toast and nothing else.
        liveManager.setDataSource(liveUrl);
        try {
            liveManager.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "直播启动失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回键：输入框可见时关闭输入框和键盘，否则退出直播间
     */
    public void onBackPressed() {
        if (this.llInputParent.getVisibility() == View.VISIBLE) {
            this.llOptParent.setVisibility(View.VISIBLE);
            this.llInputParent.setVisibility(View.GONE);
            hideKeyboard();
        } else {
            finishAction();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view with each stored control; a view matching none of
        // them does nothing.
        if (v.equals(background)) {
            // Tapping the background while the input row is open returns to the options row and
            // hides the keyboard.
            if (this.llInputParent.getVisibility() == View.VISIBLE) {
                this.llOptParent.setVisibility(View.VISIBLE);
                this.llInputParent.setVisibility(View.GONE);
                hideKeyboard();
            }
        } else if (v.equals(tvChat)) {
            showChat();
        } else if (v.equals(sendInput)) {
            sendText();
        } else if (v.equals(ivGift)) {
            flFragment.setVisibility(View.VISIBLE);
        } else if (v.equals(ivLove) || v.equals(llLove)) {
            // The local heart counter is not touched here; handleMessage raises it when a "like"
            // GiftMessage arrives. The like is also reported through ZoomOpt with no callback.
            GiftMessage giftMessage = new GiftMessage("like", String.format("%s为主播点了赞", LiveKit.getCurrentUser().getName()));
            LiveKit.sendMessage(giftMessage);
            ZoomOpt.getInstance().sendLike(null);
        } else if (v.equals(btnClose)) {
            finishAction();
        } else if (v.equals(btnSwitchCamera)) {
            liveManager.switchCamera();
        } else if (v.equals(ivSmall)) {
            showSmallScreen();
        } else if (v.equals(ivFull)) {
            showFullScreen();
        } else if (v.equals(ivShare) || v.equals(ivShareSmall)) {
            shareAction();
        }

    }

    /**
     * Same exit steps as finishAction, but a broadcaster finishes publishing at once without the
     * confirmation dialog.
     */
    public void finishActionOpt() {
        if (mFlag == 1) {
            finishPublish();
        } else {
            CommandMessage commandMessage = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());
            LiveKit.sendMessage(commandMessage);
            ZoomOpt.getInstance().stopPlay(null);
            finish();
        }
    }

    /**
     * 关闭直播间
     */
    public void finishAction() {
        // Broadcasters must confirm before publishing ends; "继续直播" simply closes the dialog.
        // Viewers send USER_QUIT, stop play and close straight away.
        if (mFlag == 1) {
            new AlertDialog.Builder(this)
                    .setMessage("你真的要结束直播吗？")
                    .setPositiveButton("我要结束", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finishPublish();
                        }
                    })
                    .setNegativeButton("继续直播", null)
                    .show();
        } else {
            CommandMessage commandMessage = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());
            LiveKit.sendMessage(commandMessage);
            ZoomOpt.getInstance().stopPlay(null);
            finish();
        }
    }

    /**
     * The quit command is sent and stopPublish is requested, but finish runs without waiting; the
     * stop broadcast goes out only from the success callback, which may arrive after the activity
     * has finished.
     */
    public void finishPublish() {
        CommandMessage commandMessage = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());
        LiveKit.sendMessage(commandMessage);
        ZoomOpt.getInstance().stopPublish(new ZoomOpt.ZoomCallback() {
            @Override
            public void success() {
                sendFinishCast();

            }

            @Override
            public void error() {
            }

        });
        finish();

    }

    /**
     * Sends an in-process local broadcast carrying the stop action and the room id; only receivers
     * registered with LocalBroadcastManager in this process see it.
     */
    public void sendFinishCast() {
        Intent broadcast = new Intent();
        broadcast.putExtra("action", "ZXLLivePlugin:Stop");
        broadcast.putExtra("zoom_id", mZoom.getZoom_id());
        broadcast.setAction("ZXLLivePluginCast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Shows a one-item action sheet; choosing item 0 sends a local share broadcast with the room
     * id, title and portrait URL.
     */
    private void shareAction() {

        new AlertView("分享", null, "取消", null, new String[]{"分享到同事圈"}, this,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Log.e(TAG, "shareAction");
                    Intent broadcast = new Intent();
                    broadcast.putExtra("action", "ZXLLivePlugin:Share");
                    broadcast.putExtra("share_to", "post");
                    broadcast.putExtra("zoom_id", mZoom.getZoom_id());
                    broadcast.putExtra("title", mZoom.getTitle());
                    broadcast.putExtra("portrait_url", mZoom.getPortrait_url());
                    broadcast.setAction("ZXLLivePluginCast");
                    LocalBroadcastManager.getInstance(LiveShowActivity.this).sendBroadcast(broadcast);

                }
            }
        }).setCancelable(true).show();
    }

    /**
     * The video fills the parent again, and the header, gift strip, chat list, share and shrink
     * buttons come back, while the small-layout controls hide.
     */
    private void showFullScreen() {
        ivSmall.setVisibility(View.VISIBLE);
        ivShare.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceView.setLayoutParams(params);

        rlpic.setVisibility(View.VISIBLE);
        rlgift.setVisibility(View.VISIBLE);
        rlsmallctl.setVisibility(View.GONE);
        chatListView.setVisibility(View.VISIBLE);

    }

    /**
     * The video shrinks to a third of the screen height captured in onCreate, e.g. 1920 px gives
     * 640 px. Chat, header and gift strip hide, and the small controls with the pager show.
     */
    private void showSmallScreen() {
        ivSmall.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.height = height / 3;
        surfaceView.setLayoutParams(params); //应用布局参数到直播控件

        chatListView.setVisibility(View.GONE);
        rlpic.setVisibility(View.GONE);

        rlgift.setVisibility(View.GONE);
        rlsmallctl.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the options row for the input row, then asks for the keyboard.
     */
    private void showChat() {
        this.llOptParent.setVisibility(View.GONE);
        this.llInputParent.setVisibility(View.VISIBLE);
        this.llInputParent.requestFocus();
        showKeyboard();
    }

    private void sendText() {
        // Whitespace-only input sends nothing and only hides the keyboard. Otherwise the trimmed
        // text goes to the chat room and to ZoomOpt as a comment, and the field is cleared first.
        if (!etInput.getText().toString().trim().isEmpty()) {
            String contentText = etInput.getText().toString().trim();
            TextMessage textMessage = TextMessage.obtain(contentText);

            etInput.setText("");
            LiveKit.sendMessage(textMessage);

            ZoomOpt.getInstance().sendComment(contentText, null);
            hideKeyboard();
        } else {
            hideKeyboard();
        }

    }

////////////////////////////////////键盘处理/////////////////////////////////////////////////////


    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // Posting defers the call until the current click handling returns, when the input row
        // made visible by showChat is in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
            }
        }, 1);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    /**
     * Closing the keyboard by any means restores the options row and hides the input row; opening
     * it changes nothing.
     */
    private void softKeyboardListener() {
        SoftKeyBoardListener.setListener(LiveShowActivity.this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        LiveShowActivity.this.llOptParent.setVisibility(View.VISIBLE);
                        LiveShowActivity.this.llInputParent.setVisibility(View.GONE);
                    }
                });
    }


///////////////////////////////////接收消息处理///////////////////////////////////////////////////

    /**
     * 获取聊天室人数
     */
    private void loadChatRoomInfo() {
        // 获取和聊天室的人数
        RongIMClient.getInstance().getChatRoomInfo(mTargetId, Integer.MAX_VALUE, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {

            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                // The audience is the chat room's member count, less one when broadcasting or
                // watching a live stream: 10 members show as 9. The figure is also reported
                // through ZoomOpt.
                mAudienceCount = chatRoomInfo.getMemberInfo().size();
                if (mFlag == 1 || mZoom.getStatus() == 1) {
                    mAudienceCount--;
                }
                ZoomOpt.getInstance().updateOnline(mAudienceCount, null);
                updateAudienceView(mAudienceCount);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });

        // 设置消息全部已读
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.CHATROOM, mTargetId);
    }


    /**
     * Built once, the first time the anchor's quit is seen, and reused so repeated quits do not
     * stack dialogs.
     */
    public AlertView mAlertView;

    @Override
    public boolean handleMessage(Message msg) {
        // what 0 and 1 both carry a chat message in obj; any other value skips straight to the
        // list refresh.
        switch (msg.what) {

            case 0:
            case 1:
                io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                boolean load = false;
                long sendTime = message.getSentTime();
                // 忽略加入聊天室之前的消息
                if (sendTime != 0 && sendTime < joinAtTime) {
                    return true;
                }
                MessageContent messageContent = message.getContent();
                // Command messages never reach the chat list, since the break leaves the switch
                // before addMessage. A join raises the counter and reloads the real member count;
                // a quit only lowers the counter.
                if (messageContent instanceof CommandMessage) {
                    CommandMessage commandMessage = (CommandMessage) messageContent;
                    String name = commandMessage.getName();
                    String uid = commandMessage.getData();
                    if (name.equals(USER_QUIT)) {
                        mAudienceCount--;
                        // Only a viewer of a live stream reacts to the anchor leaving; the
                        // dialog's single button runs finishAction to leave the room.
                        if (mFlag != 1 && mZoom.getStatus() == 1 && mZoom.getAnchor_id().equals(uid)) {
                            // 主播退出
                            if (mAlertView == null) {
                                mAlertView = new AlertView("感谢支持", "你们的主播已经结束直播了", null, new String[]{"离开直播"}, null,
                                        this, AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        finishAction();
                                    }
                                });
                            }

                            if (!mAlertView.isShowing()) {
                                mAlertView.show();
                            }

                        }
                    } else if (name.equals(USER_JOIN)) {
                        mAudienceCount++;
                        load = true;
                    }
                    if (load) {
                        loadChatRoomInfo();
                    }
                    break;
                } else if (messageContent instanceof GiftMessage) {
                    Log.e(TAG, " GiftMessage ");
                    GiftMessage giftMessage = (GiftMessage) messageContent;
                    // A like raises the counter and floats a heart in a random colour, each
                    // channel 0–254; the break keeps likes out of the chat list.
                    if ("like".equals(giftMessage.getType())) {
                        mHeartCount = mHeartCount + 1;
                        updateHeartView();
                        heartLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                                heartLayout.addHeart(color);
                            }
                        });
                        Log.e(TAG, "GiftMessage like");
                        break;
                    } else if ("gift".equals(giftMessage.getType())) {
                        // Gifts raise the counter and fall through to addMessage, so they appear
                        // in chat like text and information messages do.
                        mGiftCount = mGiftCount + 1;
                        updateGiftView();
                        Log.e(TAG, " GiftMessage gift");
                    }
                } else if (messageContent instanceof InformationNotificationMessage) {
                }
                chatListAdapter.addMessage(messageContent);

                break;
        }
        chatListAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * 退出聊天室
     */
    @Override
    protected void onDestroy() {
        // The handler is removed inside both the success and error callbacks. The timer, player
        // and static activity reference are cleared right away, without waiting for the quit to
        // finish.
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.removeEventHandler(handler);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LiveKit.removeEventHandler(handler);
            }
        });

        handler.removeCallbacks(timerRunnable);
        liveManager.destroy();
        LiveInfo.activity = null;

        super.onDestroy();
    }
}
