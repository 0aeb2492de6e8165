/*
 * Drives the overlay of a live show: it shows the anchor's portrait and name, the audience, gift
 * and like counts, a chat list, floating hearts and gift banners, and it lets the user chat, like,
 * share or leave. On attach it takes the Zoom from the LiveShowActivity host. onCreateView binds
 * the views and starts a timer that expires gift banners. onViewCreated loads the counts,
 * registers mMessageHandler with LiveKit, fills the header, joins the chat room and starts a
 * one-second clock. Chat-room messages arrive in handleMessage, which updates the shared counters
 * and the adapter, while the join and quit commands sent here keep other clients' audience counts
 * in step. A host mFlag of 1 selects the broadcaster's controls and exit path; onDestroyView stops
 * both timers, and onDestroy quits the room before unregistering the handler.
 */
package com.bridario.livelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.squareup.picasso.Picasso;
import com.bridario.live.R;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.controller.ChatListAdapter;
import com.bridario.live.rongcloud.model.Zoom;
import com.bridario.live.rongcloud.model.ZoomOpt;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.animation.HeartLayout;
import com.bridario.live.rongcloud.ui.message.AnnouncementMessage;
import com.bridario.live.rongcloud.ui.message.GiftMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LayerFragment extends Fragment implements View.OnClickListener,Handler.Callback {
    /**
     * Command names sent as CommandMessage on joining and leaving the room, with the sender's user
     * id as data; handleMessage matches incoming commands against them.
     */
    public static final String USER_JOIN = "user.join";
    public static final String USER_QUIT = "user.quit";
    
    private ListView lvmessage;
    private ImageView crvheadimage;
    private Button btnClose;
    private HeartLayout heartLayout;
    private ImageView ivShare;
    private ImageView ivLove;
    private ImageView ivGift;
    private TextView sendInput;
    private LinearLayout llOptParent;
    private LinearLayout llpicimage;
    private LinearLayout llgiftcontent;
    private LinearLayout rlgift;
    private RelativeLayout rlpic;
    private Button btnSwitchCamera;
    private TextView tvChat;
    private EditText etInput;
    private LinearLayout llLove;
    private TextView tvHeartCount;
    private ImageView ivSmall;
    private NumAnim giftNumAnim;
    private LinearLayout llInputParent;
    /**
     * Banner slide-in and slide-out animations, loaded once in onCreateView and shared by every
     * gift banner, so a listener set on either applies to whichever banner runs it next.
     */
    private TranslateAnimation inAnim;
    private TranslateAnimation outAnim;
    private TextView tvName;
    private TextView tvAudience;
    private TextView tvGift;

    private ChatListAdapter chatListAdapter;

    /**
     * Runs the clock runnable and the delayed keyboard request; its handleMessage adds nothing to
     * the base behaviour, so only posted runnables do work here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * True from the start to the end of either panel animation; animateToShow and animateToHide
     * start nothing while it is set.
     */
    private boolean isOpen;
    private AnimatorSet animatorSetHide = new AnimatorSet();
    private AnimatorSet animatorSetShow = new AnimatorSet();

    /**
     * Pool of gift item views; addGiftView takes its first entry before it inflates a new one.
     */
    private List<View> giftViewCollection = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layer,container,false);
        heartLayout = (HeartLayout) view.findViewById(R.id.heart_layout);
        llpicimage = (LinearLayout)view.findViewById(R.id.llpicimage);
        btnClose = (Button) view.findViewById(R.id.close_btn);
        btnSwitchCamera = (Button) view.findViewById(R.id.camera_switch_btn);
        llgiftcontent = (LinearLayout)view.findViewById(R.id.llgiftcontent);
        lvmessage = (ListView)view.findViewById(R.id.lvmessage);
        rlpic = (RelativeLayout)view.findViewById(R.id.rlpic);
        crvheadimage = (ImageView)view.findViewById(R.id.crvheadimage);
        tvName = (TextView)view.findViewById(R.id.NamTv);
        tvAudience = (TextView)view.findViewById(R.id.commTv);
        rlgift = (LinearLayout)view.findViewById(R.id.rlgift);
        tvGift = (TextView)view.findViewById(R.id.tvtopgift);
        tvChat = (TextView)view.findViewById(R.id.tvChat);
        ivShare = (ImageView)view.findViewById(R.id.ivShare);
        ivLove = (ImageView)view.findViewById(R.id.ivLove);
        ivSmall = (ImageView)view.findViewById(R.id.ivSmall);
        ivGift = (ImageView)view.findViewById(R.id.ivGiftM);
        llLove = (LinearLayout)view.findViewById(R.id.llLove);
        tvHeartCount = (TextView)view.findViewById(R.id.tvHeartCount);
        llOptParent = (LinearLayout)view.findViewById(R.id.lloptparent);
        llInputParent = (LinearLayout)view.findViewById(R.id.llinputparent);
        etInput = (EditText)view.findViewById(R.id.etInput);
        sendInput = (TextView)view.findViewById(R.id.sendInput);
        tvChat.setOnClickListener(this);
        ivLove.setOnClickListener(this);
        llLove.setOnClickListener(this);
        ivSmall.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivGift.setOnClickListener(this);
        sendInput.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);

		inAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.gift_in);
        outAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.gift_out);

        giftNumAnim = new NumAnim();
        // The expiry timer starts here, so it already ticks before onViewCreated has run.
        clearTiming();
        return view;
    }

    /**
     * Host activity; its mFlag, mTargetId and getZoom decide the user's role, the room id and the
     * show data.
     */
    private LiveShowActivity mActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be LiveShowActivity. mZoom is read here, before the view exists, because
            // initData and setFaceValue rely on it.
            mActivity = (LiveShowActivity) activity;
            mZoom = mActivity.getZoom();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Seeds the three counters from the Zoom; from then on only incoming messages and
     * loadChatRoomInfo change them.
     */
    private void initData(){
        mAudienceCount = mZoom.getAudience_count();
        mGiftCount = mZoom.getGift_count();
        mHeartCount = mZoom.getLike_count();

        LiveKit.addEventHandler(mMessageHandler);
    }

    /**
     * What codes 0 and 1 both carry an io.rong Message in obj and are handled alike; any other
     * code skips straight to the adapter refresh. Returning false lets the Handler's own
     * handleMessage run afterwards, which does nothing for the plain Handler built in
     * mMessageHandler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
                MessageContent content = ((io.rong.imlib.model.Message) msg.obj).getContent();
                boolean load = false;
                if (content instanceof CommandMessage) {
                    String name = ((CommandMessage)content).getName();
                    String data = ((CommandMessage)content).getData();
					/*用户离开直播*/
                    if (name.equals(USER_QUIT)) {
                        // Each quit lowers the count locally with no server check; the anchor's
                        // own quit is recognised below.
                        mAudienceCount--;
                        // Only viewers react, and only while the Zoom's status is 1; the data must
                        // equal or contain the anchor id, which matches the USER_QUIT that
                        // finishAction sends with the sender's user id.
                        if (mActivity.mFlag != 1 && mZoom.getStatus() == 1 ){
                            if (mZoom.getAnchor_id().equals(data) || data.contains(mZoom.getAnchor_id() )) {
                                // The single button leads to finishAction, which on the viewer
                                // path stops playback and closes the activity.
                                AlertView mAlertView = new AlertView("感谢支持", "你们的主播已经结束直播了", null, new String[]{"离开直播"}, null, mActivity, AlertView.Style.Alert, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        finishAction();
                                    }
                                });
                                mAlertView.show();
                            }
                        }
					/*用户加入直播*/
                    } else if (name.equals(USER_JOIN)) {
                        // A join raises the count at once, then loadChatRoomInfo replaces it with
                        // the server's member count.
                        mAudienceCount++;
                        load = true;
                    }



                    // Only joins trigger a reload; quits rely on the local decrement alone.
                    if (load) {
                        loadChatRoomInfo();
                    }
                    // command messages are not shown in the chat list
                    break;

                } else if (content instanceof GiftMessage) {
                    // Likes and gifts both arrive as GiftMessage and are told apart by type; each
                    // kind still falls through to be added to the chat list.
                    GiftMessage gift = (GiftMessage) content;
                    if ("like".equals(gift.getType())) {
                        mHeartCount++;
                        updateHeartView();
                        // Each like adds one heart in a random colour, posted to the heart layout;
                        // nextInt(255) gives each channel a value from 0 to 254.
                        heartLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int rgb = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                                heartLayout.addHeart(rgb);
                            }
                        });

                    }
                    else if ("gift".equals(gift.getType())) {
                        mGiftCount++;
                        updateGiftView();
                    }
                }
                else if (content instanceof InformationNotificationMessage) {
                }
                // Every non-command message reaches the list, including
                // InformationNotificationMessage and any type not matched above.
                chatListAdapter.addMessage(content);
                break;
        }

        // Runs for every what code, commands included, so the list is refreshed even when nothing
        // was added.
        chatListAdapter.notifyDataSetChanged();
        return false;
    }

    /*本地播放的数据*/
    Zoom mZoom = null;
    /**
     * Wraps this fragment as its Handler.Callback, so messages LiveKit delivers to it land in
     * handleMessage.
     */
    Handler mMessageHandler = new Handler(this);

    /**
     * Counters are long and shown as plain numbers, except hearts, which updateHeartView shortens
     * from 10000 up.
     */
    private long mAudienceCount;
    private long mGiftCount;
    private long mHeartCount;
    /*获取聊天室信息*/
    private void loadChatRoomInfo() {

        // Requests the room's info with 20 as the member count and descending member order. On
        // success the audience count becomes the size of the returned member list, less one when
        // the current user is the host or the Zoom's status is 1, and is shown at once; on error
        // nothing changes, so the locally adjusted count stays.
        RongIMClient.getInstance().getChatRoomInfo(mActivity.mTargetId, 20, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                mAudienceCount = chatRoomInfo.getMemberInfo().size();
                if (mActivity.mFlag == 1 || mZoom.getStatus() == 1) {
                    mAudienceCount--;
                }
                updateAudienceView(mAudienceCount);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        /*清除未读消息状态*/
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.CHATROOM, mActivity.mTargetId);

    }

    /**
     * Loads the portrait only when the URL has non-blank text, with the default head image as both
     * placeholder and error image, then shows the name and the counts. The audience shown is one
     * more than the Zoom reported, counting this user: a reported 5 becomes 6, and the field keeps
     * 6.
     */
    private void setFaceValue(){
        String anchor_portrait = mZoom.getAnchor_portrait();
        if (anchor_portrait != null && anchor_portrait.trim().length() != 0){
            Picasso.with(mActivity).load(anchor_portrait).fit().placeholder(R.mipmap.ic_headpic).error(R.mipmap.ic_headpic).into(crvheadimage);
        }
        tvName.setText(mZoom.getAnchor_name());
        updateAudienceView(mAudienceCount += 1);
        updateGiftView();
        updateHeartView();
    }

    /**
     * Shows the count it is given rather than the field, so callers pass the value to display.
     */
    private void updateAudienceView(long usercount) {
        String txt = usercount + "人在看";
        tvAudience.setText(txt);
    }

    private void updateGiftView() {
        tvGift.setText("" + mGiftCount);

    }

    /**
     * With no likes only the bare icon shows; from one like on, the counter box replaces it. Up to
     * 9999 the number is shown whole; above that it is cut to whole ten-thousands by integer
     * division with the 万 suffix, so 25999 shows as 2万.
     */
    private void updateHeartView() {
        if (mHeartCount > 0) {
            ivLove.setVisibility(View.GONE);
            llLove.setVisibility(View.VISIBLE);

            String text = "" + mHeartCount;
            if (mHeartCount > 9999) {
                text = String.format("%d万", mHeartCount/10000);
            }
            tvHeartCount.setText(text);
        } else {
            ivLove.setVisibility(View.VISIBLE);
            llLove.setVisibility(View.GONE);
        }

    }
    /**
     * The room is joined and the clock started only after the adapter is attached, since
     * joinChatRoom's success callback adds to the adapter and handleMessage writes to it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping any empty part of the overlay closes an open chat bar and brings back the action
        // bar.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llInputParent.getVisibility() == View.VISIBLE){
                    llOptParent.setVisibility(View.VISIBLE);
                    llInputParent.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        });
        softKeyboardListener();
        // initData registers mMessageHandler before the adapter is created below. setFaceValue
        // must run after initData, since it shows the counts that initData loads.
        initData();
        // The host (mFlag 1) gets camera switching but no gift button, and viewers lose the camera
        // button; an anchor watching their own show also loses the gift button.
        if (mActivity.mFlag == 1 ){
            ivGift.setVisibility(View.GONE);
        }else{
            btnSwitchCamera.setVisibility(View.GONE);
        }
        if (mZoom.getAnchor_id().equals(LiveKit.getCurrentUser().getUserId())){
            ivGift.setVisibility(View.GONE);
        }
        chatListAdapter = new ChatListAdapter();
        lvmessage.setAdapter(chatListAdapter);
        setFaceValue();

        joinChatRoom(mActivity.mTargetId);
        startTimer();
    }


    /**
     * Dispatches on the identity of the clicked view. A like goes out twice: as a GiftMessage of
     * type like into the chat room, which receiving clients count in handleMessage, and to
     * ZoomOpt's sendLike with no callback.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(tvChat)){
            showChat();
        }else if (v.equals(sendInput)){
            sendText();
        }else if (v.equals(ivGift)){
        }else if (v.equals(ivLove) || v.equals(llLove)){
            GiftMessage msg  = new GiftMessage("like",String.format("%s为主播点了赞", LiveKit.getCurrentUser().getName()));
            LiveKit.sendMessage(msg);
            ZoomOpt.getInstance().sendLike(null);
        }else if (v.equals(btnClose)){
            finishAction();
        }else if (v.equals(btnSwitchCamera)){

        }else if (v.equals(ivSmall)){
        }else if (v.equals(ivShare)){
            shareAction();
        }
    }

    /**
     * When giftViewCollection is empty a new item view is inflated with a 10 px top margin;
     * otherwise the first pooled view is taken out of the list and returned.
     */
    private View addGiftView() {
        View giftView;

        if (giftViewCollection.size() <= 0) {
            giftView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gift, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 10;
            giftView.setLayoutParams(lp);

            llgiftcontent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    giftViewCollection.add(view);
                }
            });

        } else {
            giftView = giftViewCollection.get(0);
            giftViewCollection.remove(giftView);
        }
        return giftView;
    }

    /**
     * Clock value in milliseconds, advanced by timerRunnable each second.
     */
    private long liveTime;

    /**
     * Slides out the child at index and removes by that same index when the animation ends, so the
     * children must keep their order meanwhile. Because outAnim is shared, each call replaces the
     * previous end listener. The start is posted to the UI thread since clearTiming calls this
     * from the Timer's thread.
     */
    private void removeGiftView(final int index) {
        final View removeView = llgiftcontent.getChildAt(index);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llgiftcontent.removeViewAt(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeView.startAnimation(outAnim);
            }
        });

    }

    /**
     * Banners are keyed by tag: a repeated tag bumps its count, a new tag gets a new banner. The
     * head image's tag holds the last update time and the count's tag the current count;
     * clearTiming and the eviction below read them.
     */
    private void showGift(String tag) {
        View giftView = llgiftcontent.findViewWithTag(tag);
        if (giftView == null) {

            // With three or more banners, whichever of the first two has the older time is removed
            // before adding; times of 1000 and 900 remove the second.
            if (llgiftcontent.getChildCount() > 2) {
                View firstGiftView = llgiftcontent.getChildAt(0);
                CustomRoundView firstHead = (CustomRoundView) firstGiftView.findViewById(R.id.crvheadimage);
                long firstTime = (Long) firstHead.getTag();

                View secondGiftView = llgiftcontent.getChildAt(1);
                CustomRoundView secondHead = (CustomRoundView) secondGiftView.findViewById(R.id.crvheadimage);
                long secondTime = (Long) secondHead.getTag();

                if (firstTime > secondTime) {
                    removeGiftView(1);
                } else {
                    removeGiftView(0);
                }
            }
            giftView = addGiftView();
            giftView.setTag(tag);

            CustomRoundView crvheadimage = (CustomRoundView) giftView.findViewById(R.id.crvheadimage);
            MagicTextView giftNum = (MagicTextView) giftView.findViewById(R.id.giftNum);

            giftNum.setText("x1");
            crvheadimage.setTag(System.currentTimeMillis()); //更新时间
            giftNum.setTag(1);

            llgiftcontent.addView(giftView);
            llgiftcontent.invalidate();
            giftView.startAnimation(inAnim);

            // The number bounce runs only after the slide-in has ended.
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    giftNumAnim.start(giftNum);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            CustomRoundView crvheadimage = (CustomRoundView) giftView.findViewById(R.id.crvheadimage);
            MagicTextView giftNum = (MagicTextView) giftView.findViewById(R.id.giftNum);

            // The count comes from the tag, not the text: a tag of 2 shows x3 and stores 3.
            // Refreshing the time below keeps this banner from expiring.
            int showNum = (int) giftNum.getTag() + 1;
            giftNum.setText("x" + showNum);
            giftNum.setTag(showNum);

            crvheadimage.setTag(System.currentTimeMillis());
            giftNumAnim.start(giftNum);
        }
    }

    private void showChat(){
        llOptParent.setVisibility(View.GONE);
        llInputParent.setVisibility(View.VISIBLE);
        llInputParent.requestFocus();
        showKeyboard();
    }

    /**
     * Sends only non-blank text, trimmed: to the chat room as a TextMessage and to ZoomOpt's
     * sendComment without a callback. The field is cleared before sending, and the keyboard hides
     * either way.
     */
    private void sendText(){
        if (!etInput.getText().toString().trim().isEmpty()){
            String contentText = etInput.getText().toString().trim();
            TextMessage content =  TextMessage.obtain(contentText);
            etInput.setText("");
            LiveKit.sendMessage(content);
            ZoomOpt.getInstance().sendComment(contentText,null);
            hideKeyboard();
        }else {
            hideKeyboard();
        }
    }

    private void startTimer() {
        // Starting eight hours before the epoch makes HH:mm:ss read midnight on a UTC+8 device, so
        // the clock shows elapsed time from 00:00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        calendar.add(Calendar.HOUR_OF_DAY, -8);
        liveTime = calendar.getTimeInMillis();
        handler.post(timerRunnable);
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted first, so ticks keep coming once per second until the view is
            // destroyed. After 65 ticks, liveTime formats as 00:01:05 in that zone.
            handler.postDelayed(timerRunnable, 1000);
            liveTime += 1000;
            CharSequence time = DateFormat.format("HH:mm:ss", liveTime);
        }
    };

    /**
     * A single instance serves every banner, so starting the bounce on one view ends the bounce
     * running on any other.
     */
    public class NumAnim {

        private Animator lastAnimator = null;

        public void start(View view) {
            // Listeners are removed first so that ending the old set fires none; end() jumps it to
            // scale 1.0, so no view stays enlarged.
            if (lastAnimator != null) {
                lastAnimator.removeAllListeners();
                lastAnimator.end();
                lastAnimator.cancel();
            }
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1.0f);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1.0f);
            AnimatorSet animSet = new AnimatorSet();
            lastAnimator = animSet;
            // Both axes shrink from 1.3 to 1.0 in 200 ms, the overshoot dipping past 1.0 before it
            // settles.
            animSet.setDuration(200);
            animSet.setInterpolator(new OvershootInterpolator());
            animSet.playTogether(anim1, anim2);
            animSet.start();
        }
    }

    /**
     * Posts the request 100 ms later instead of calling at once, after showChat has made the input
     * bar visible and asked for focus. SHOW_FORCED keeps the keyboard open until it is hidden
     * explicitly.
     */
    private void showKeyboard() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
            }
        },100);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    /**
     * While the keyboard is up, the header and gift panels slide away, the list shrinks to 100 dp
     * and the gift area is clamped to one banner. When it goes down, the action bar returns, the
     * panels slide back, the list grows to 180 dp and the gift area wraps its content again.
     */
    private void softKeyboardListener(){
        SoftKeyBoardListener.setListener(getActivity(),new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                animateToHide();
                dynamicChangeListviewH(100);
                dynamicChangeGiftParentH(true);
            }
            @Override
            public void keyBoardHide(int height) {
                llOptParent.setVisibility(View.VISIBLE);
                llInputParent.setVisibility(View.GONE);

                animateToShow();
                dynamicChangeListviewH(180);
                dynamicChangeGiftParentH(false);
            }
        });
    }

    private void dynamicChangeListviewH(int heightDp){
        ViewGroup.LayoutParams layoutParams = lvmessage.getLayoutParams();
        layoutParams.height = DisplayUtil.dip2px(getActivity(),heightDp);
        lvmessage.setLayoutParams(layoutParams);
    }

    /**
     * true clamps the gift container to the height of its first banner, so one shows; with no
     * banners it keeps its height. false restores wrap_content.
     */
    private void dynamicChangeGiftParentH(boolean showhide){
        if (showhide){
            if (llgiftcontent.getChildCount() !=0){
                ViewGroup.LayoutParams layoutParams = llgiftcontent.getLayoutParams();
                layoutParams.height = llgiftcontent.getChildAt(0).getHeight();
                llgiftcontent.setLayoutParams(layoutParams);
            }
        }else{
            ViewGroup.LayoutParams layoutParams = llgiftcontent.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llgiftcontent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Slides rlgift in from its own width to the left and rlpic down from its own height above,
     * over 300 ms. The AnimatorSet field is reused, and the start is skipped while isOpen shows
     * any panel animation running.
     */
    private void animateToShow(){
        ObjectAnimator translationleft = ObjectAnimator.ofFloat(rlgift, "translationX", -rlgift.getWidth(), 0f);
        ObjectAnimator translationup = ObjectAnimator.ofFloat(rlpic, "translationY", -rlpic.getHeight(), 0f);
        animatorSetShow.playTogether(translationleft,translationup);
        animatorSetShow.setDuration(300);
        animatorSetShow.addListener(new AnimatorListenerAdapterImpl());
        if (!isOpen) {
            animatorSetShow.start();
        }
    }

    /**
     * Mirror of animateToShow: both panels move out by their own size over 300 ms, under the same
     * isOpen guard.
     */
    private void animateToHide(){
        ObjectAnimator translationleft = ObjectAnimator.ofFloat(rlgift, "translationX", 0f, -rlgift.getWidth());
        ObjectAnimator translationup = ObjectAnimator.ofFloat(rlpic, "translationY", 0f, -rlpic.getHeight());
        animatorSetHide.playTogether(translationleft,translationup);
        animatorSetHide.setDuration(300);
        animatorSetHide.addListener(new AnimatorListenerAdapterImpl());
        if (!isOpen) {
            animatorSetHide.start();
        }
    }

    /**
     * Shared by both sets, so isOpen covers show and hide alike.
     */
    private class AnimatorListenerAdapterImpl extends AnimatorListenerAdapter{
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isOpen = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            isOpen = true;
        }
    }

    /**
     * A java.util.Timer runs the check at once and then every 3000 ms on its own thread. Each tick
     * removes at most one banner, the first whose last update is 3000 ms or more old: one updated
     * at 10000 goes on a tick at 13000 or later, while one updated at 11000 survives that tick.
     */
    private void clearTiming(){
        TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                int count = llgiftcontent.getChildCount();
                for (int i = 0;i < count;i++){
                    View view = llgiftcontent.getChildAt(i);
                    CustomRoundView crvheadimage = (CustomRoundView) view.findViewById(R.id.crvheadimage);
                    long nowtime = System.currentTimeMillis();
                    long upTime = (long) crvheadimage.getTag();
                    if (nowtime - upTime >= 3000)
                    {
                        removeGiftView(i);
                        break;
                    }
                }

            }
        };

        timer = new Timer();
        timer.schedule(tTask, 0, 3000);
    }

    /**
     * Created in clearTiming and cancelled in onDestroyView.
     */
    private Timer timer;

    @Override
    public void onDestroyView() {
        // The gift timer and the clock start with the view, so they stop with it.
        timer.cancel();
        handler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }


    /**
     * The host must confirm, while viewers leave at once. Both paths send USER_QUIT with their own
     * user id, which viewers' handleMessage compares with the anchor id.
     */
    private void finishAction(){
        if (mActivity.mFlag == 1) {

            AlertView mAlertView = new AlertView("你真的要结束直播吗？", null, "继续直播", new String[]{"我要结束"}, null, mActivity, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Any position other than -1 ends the broadcast. The activity finishes right
                    // away while stopPublish runs, and only its success sends the stop broadcast.
                    if (position != -1) {
                        CommandMessage msg = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());
                        LiveKit.sendMessage(msg);

                        ZoomOpt.getInstance().stopPublish(new ZoomOpt.ZoomCallback() {
                            @Override
                            public void success() {
                                sendFinishCast();
                            }

                            @Override
                            public void error() {

                            }
                        });
                        mActivity.finish();
                    }
                }
            }).setCancelable(true);
            mAlertView.show();
        } else {
            CommandMessage msg = CommandMessage.obtain(USER_QUIT, LiveKit.getCurrentUser().getUserId());
            LiveKit.sendMessage(msg);
            ZoomOpt.getInstance().stopPlay(null);
            mActivity.finish();
        }
    }

    /**
     * Broadcasts the stop action with the Zoom id under the ZXLLivePluginCast action, for any
     * receiver registered for it.
     */
    private void sendFinishCast() {
        Intent intent = new Intent();
        intent.putExtra("action", "ZXLLivePlugin:Stop");
        intent.putExtra("zoom_id", mZoom.getZoom_id());
        intent.setAction("ZXLLivePluginCast");
        mActivity.sendBroadcast(intent);
    }

    /**
     * The sheet has one extra entry at position 0; choosing it broadcasts a share request with the
     * Zoom's id, title and portrait URL, and the cancel entry does nothing.
     */
    private void shareAction(){
        AlertView mAlertView = new AlertView("分享", null, "取消", null,new String[]{"分享到同事圈"}, mActivity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("action", "ZXLLivePlugin:Share");
                    intent.putExtra("share_to", "post");
                    intent.putExtra("zoom_id", mZoom.getZoom_id());
                    intent.putExtra("title", mZoom.getTitle());
                    intent.putExtra("portrait_url", mZoom.getPortrait_url());
                    intent.setAction("ZXLLivePluginCast");
                    mActivity.sendBroadcast(intent);
                }
            }
        }).setCancelable(true);
        mAlertView.show();
    }

    /**
     * On success the rules notice is added only to this device's list, for the host or when the
     * status is 1, and then USER_JOIN is sent so other clients raise their counts and reload the
     * room info. Failure shows a toast with the error code.
     */
    private void joinChatRoom(String roomId){
        LiveKit.joinChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

                if (mActivity.mFlag == 1 || mZoom.getStatus() == 1) {
                    AnnouncementMessage msg = new AnnouncementMessage("anno","直播纪律委员：直播内容包含时政新闻、吸烟、低俗、诱惑、暴露等等都将会被禁止直播");
                    chatListAdapter.addMessage(msg);
                }

                CommandMessage msg = CommandMessage.obtain(USER_JOIN, LiveKit.getCurrentUser().getUserId());
                LiveKit.sendMessage(msg);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(mActivity, "聊天室加入失败! errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * mMessageHandler is unregistered only once the quit result arrives, on success or error
     * alike, so messages can still reach handleMessage until then.
     */
    @Override
    public void onDestroy() {
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.removeEventHandler(mMessageHandler);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LiveKit.removeEventHandler(mMessageHandler);
            }
        });

        super.onDestroy();
    }

    /**
     * Source of the random heart colours used in handleMessage.
     */
    private Random random = new Random();
}
