/*
 * Plain data holder for one live room record, filled from JSON by Gson through fromJson. With no
 * renaming annotations, each JSON key must match a field name exactly. It carries ids, anchor
 * details, counters, planned and actual timing, a stream key, play URLs and a list of ZoomDoument
 * entries. The accessors only copy values; nothing here checks or derives fields.
 */
package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;

import java.util.List;

public class Zoom {
    /**
     * Because of the capital letter, Gson fills this only from a JSON key spelled "Id"; a
     * lowercase "id" key leaves it null.
     */
    private String Id;
    private String anchor_id;
    private String remark;
    /**
     * status and flag are plain ints with no allowed values enforced here, and they stay 0 when
     * their keys are absent.
     */
    private int status;
    private int flag;
    private String zoom_id;
    private String title;
    private String portrait;
    /**
     * The counters are long, so an absent key yields 0, which cannot be told apart from a real
     * zero count.
     */
    private long comment_count;
    private long like_count;
    private long gift_count;
    private long audience_count;
    private String anchor_name;
    private String anchor_portrait;
    /**
     * The time fields are bare long numbers in whatever unit the server uses, and they are 0 when
     * missing.
     */
    private long estimated_start_time;
    private long estimated_stop_time;
    private long create_time;
    /**
     * The camelCase names must match the JSON keys as spelled, e.g. "streamKey" and not
     * "stream_key".
     */
    private String streamKey;
    /**
     * An absent key leaves this false.
     */
    private boolean appointed;
    private String rtmpPlayURL;
    private String hslPlayURL;
    private String playbackURL;
    private long publish_start_time;
    private long publish_stop_time;
    private long duration;
    private long play_count;
    private String portrait_url;
    /**
     * This is null, not an empty list, when the JSON lacks the key, so iterate only after a null
     * check.
     */
    private List<ZoomDoument> documents;

    /**
     * Returns the stored list reference itself, so changes made through it alter this object.
     */
    public List<ZoomDoument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<ZoomDoument> documents) {
        this.documents = documents;
    }

    /**
     * getAppointed further down returns the same field; both accessors exist side by side.
     */
    public boolean isAppointed() {
        return appointed;
    }

    public long getEstimated_start_time() {
        return estimated_start_time;
    }

    public void setEstimated_start_time(long estimated_start_time) {
        this.estimated_start_time = estimated_start_time;
    }

    public long getEstimated_stop_time() {
        return estimated_stop_time;
    }

    public void setEstimated_stop_time(long estimated_stop_time) {
        this.estimated_stop_time = estimated_stop_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    public String getRtmpPlayURL() {
        return rtmpPlayURL;
    }

    public void setRtmpPlayURL(String rtmpPlayURL) {
        this.rtmpPlayURL = rtmpPlayURL;
    }

    public String getHslPlayURL() {
        return hslPlayURL;
    }

    public void setHslPlayURL(String hslPlayURL) {
        this.hslPlayURL = hslPlayURL;
    }

    public String getPlaybackURL() {
        return playbackURL;
    }

    public void setPlaybackURL(String playbackURL) {
        this.playbackURL = playbackURL;
    }

    public long getPublish_start_time() {
        return publish_start_time;
    }

    public void setPublish_start_time(long publish_start_time) {
        this.publish_start_time = publish_start_time;
    }

    public long getPublish_stop_time() {
        return publish_stop_time;
    }

    public void setPublish_stop_time(long publish_stop_time) {
        this.publish_stop_time = publish_stop_time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getGift_count() {
        return gift_count;
    }

    public void setGift_count(long gift_count) {
        this.gift_count = gift_count;
    }

    public long getLike_count() {
        return like_count;
    }

    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public long getAudience_count() {
        return audience_count;
    }

    public void setAudience_count(long audience_count) {
        this.audience_count = audience_count;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public long getPlay_count() {
        return play_count;
    }

    public void setPlay_count(long play_count) {
        this.play_count = play_count;
    }

    /**
     * portrait_url and portrait are separate fields, filled from separate JSON keys.
     */
    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }
    
    public String getPortrait_url() {
        return portrait_url;
    }
    
    
    public void setAnchor_name(String anchor_name) {
        this.anchor_name = anchor_name;
    }

    public String getAnchor_name() {
        return anchor_name;
    }
    
    public void setAnchor_portrait(String anchor_portrait) {
        this.anchor_portrait = anchor_portrait;
    }

    public String getAnchor_portrait() {
        return anchor_portrait;
    }
    
    public void setAppointed(boolean appointed) {
        this.appointed = appointed;
    }

    public boolean getAppointed() {
        return appointed;
    }
    
    public void setZoom_id(String zoom_id) {
        this.zoom_id = zoom_id;
    }

    public String getZoom_id() {
        return zoom_id;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    
    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPortrait() {
        return portrait;
    }
    
    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    public String getAnchor_id() {
        return anchor_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getId() {
        return Id;
    }


    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON,
     * which is not caught here. JSON keys with no matching field are ignored.
     */
    public static Zoom fromJson(String jsonString) {
        Gson gson = new Gson();
        Zoom zoom = gson.fromJson(jsonString, Zoom.class);
        return zoom;
    }
}
