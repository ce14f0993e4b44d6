/*
 * Binds one live-stream entry of the info flow to its row views and opens the stream's page in
 * NorWebActivity when the row is tapped. The constructor caches the child views and attaches the
 * click listener. refreshUI reads the Live bean from an InfoFlowItem, stores its URL and status in
 * fields, and fills the title, times, image and status label. The listener reads liveUrl at tap
 * time, so it opens whatever URL the latest refreshUI stored. Callers set the main content width
 * and countdown seconds through setters before refreshUI, because refreshUI reads those fields
 * rather than the bean.
 */
package com.belvatix.medical.activity.news.view.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;
import com.belvatix.medical.activity.news.bean.Live;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.TimeUtil;

/**
 * 直播视图holder
 */
public class LiveHolder {
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    LinearLayout flow_live_item;//整个帖子的item布局
    LinearLayout live_main_content;//主内容布局
    TextView tvStatus;//直播状态
    TextView title;//直播标题
    TextView startTime;//开始时间
    TextView endTime;//结束时间
    TextView extend_tag;//倒计时关键词
    TextView countdown;//倒计时
    CheckBox thumb;//点赞
    ImageView img;//图像

    private int main_content_width;//主内容布局宽度
    /**
     * Copied from the bean in refreshUI: 0 takes the upcoming branch, 1 takes the live branch, and
     * any other value takes the ended branch.
     */
    private int status;
    /**
     * Seconds until the start, shown only when status is 0; zero or a negative value shows 0秒.
     */
    private int countdownNum;
    private int titleWidth;
    private String liveUrl;//直播链接

    public void setMain_content_width(int main_content_width) {
        this.main_content_width = main_content_width;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCountdownNum(int countdownNum) {
        this.countdownNum = countdownNum;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setTitleWidth(int titleWidth) {
        this.titleWidth = titleWidth;
    }

    /**
     * convertView must not be null, because the click listener is attached to flow_live_item
     * outside the null check.
     */
    public LiveHolder(View convertView) {
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptions(options);

        if (convertView != null) {
            flow_live_item = (LinearLayout) convertView.findViewById(R.id.flow_live_item);
            title = (TextView) convertView.findViewById(R.id.live_title);
            startTime = (TextView) convertView.findViewById(R.id.start_time);
            endTime = (TextView) convertView.findViewById(R.id.end_time);
            thumb = (CheckBox) convertView.findViewById(R.id.live_thumb);
            img = (ImageView) convertView.findViewById(R.id.live_img);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_live_status);
            extend_tag = (TextView) convertView.findViewById(R.id.extend_tag);
            countdown = (TextView) convertView.findViewById(R.id.countdown);
            live_main_content = (LinearLayout) convertView.findViewById(R.id.live_main_content);
        }
        title.getLayoutParams();

        flow_live_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直播:1.直播中 0即将开播 2已结束
                Intent intent = new Intent( flow_live_item.getContext(), NorWebActivity.class);
                // The stream URL travels as the intent action, not as an extra.
                intent.setAction(liveUrl);
                intent.putExtra("title", "直播Live");
                flow_live_item.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Computes the image and text column widths in dip from the screen width and converts them to
     * px. Example: 360 dip on 1080 px gives a container of 280 dip and 30% = 84, clamped to 80.
     * The title gets 200 dip, and the scale of 3.0 gives an image of 240 px and text columns of
     * 600 px.
     */
    private void audoAdjustWidth() {

        int img_width = 80;
        int title_width;
        // 80 dip of the screen width is reserved before the 30% image share is taken.
        int container_width = (Globe.screen_width_dip - 80);
        img_width = container_width * 3 / 10;

        // Clamps the image to 60..80 dip, so narrow and wide screens keep a usable thumbnail.
        if (img_width > 80) {
            img_width = 80;
        }

        if (img_width < 60) {
            img_width = 60;
        }

        title_width = container_width - img_width;

        // dip 换算为 px
        int w_24 = (int) (img_width * ((float) Globe.screen_width_px / Globe.screen_width_dip));
        int w_70 = (int) (title_width * ((float) Globe.screen_width_px / Globe.screen_width_dip));

        ViewGroup.LayoutParams title_params = title.getLayoutParams();
        ViewGroup.LayoutParams start_time_params = startTime.getLayoutParams();
        ViewGroup.LayoutParams end_time_params = endTime.getLayoutParams();
        ViewGroup.LayoutParams img_params = img.getLayoutParams();

        title_params.width = w_70;
        start_time_params.width = w_70;
        end_time_params.width = w_70;

        img_params.width = w_24;
        // Height equals width, which keeps the image square.
        img_params.height = w_24;
        img.setLayoutParams(img_params);

        startTime.setLayoutParams(start_time_params);
        endTime.setLayoutParams(end_time_params);
        title.setLayoutParams(title_params);
    }

    /**
     * Applies the stored width to the main content, copies the URL and status from the bean, fills
     * the text and image, then picks the status label from status.
     */
    public void refreshUI(final InfoFlowItem flowItem) {
        ViewGroup.LayoutParams params = live_main_content.getLayoutParams();
        params.width = main_content_width;
        live_main_content.setLayoutParams(params);
        Live live = flowItem.getLive();

        setLiveUrl(live.getLiveUrl());
        setStatus(live.getStatus());

        title.setText(live.getTitle());
        startTime.setText("开始:" + live.getStarttime());
        endTime.setText("结束:" + live.getEndtime());
        // The bean holds an image path that is appended to the image base URL.
        mImageLoader.displayImage(NetRestClient.IMAGE_URL_HEALTHY + live.getImg(), img, options);
        // Upcoming: red label and a visible countdown built from countdownNum, which comes from
        // the setter, not from the bean.
        if (status == 0) {
            tvStatus.setBackgroundResource(R.color.red_text);
            tvStatus.setText("即将开播");
            extend_tag.setText("倒计时 ");
            extend_tag.setVisibility(View.VISIBLE);
            countdown.setVisibility(View.VISIBLE);
            if (countdownNum > 0) {
                countdown.setText(TimeUtil.convertSecToTimeString(countdownNum));
            } else {
                countdown.setText("0秒");
            }
        } else if (status == 1) {
            tvStatus.setText("直播中");
            extend_tag.setVisibility(View.GONE
            );
            countdown.setVisibility(View.GONE);
        } else {
            tvStatus.setBackgroundResource(R.color.gray_normal);
            tvStatus.setText("已结束");
            extend_tag.setText("直播回放");
            extend_tag.setVisibility(View.VISIBLE);
            countdown.setVisibility(View.GONE);
        }
    }

}
