/*
 * Binds a video entry of the info flow to its row and opens its URL in NorWebActivity with the
 * title 视频 on tap. The constructor caches the child views and attaches a listener that reads url
 * at tap time. refreshUI sets the content width and fills the title, the formatted timestamp and
 * the image from the Video bean. refreshUI never sets url, so callers call setUrl on each bind.
 */
package com.belvatix.medical.activity.news.view.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.NorWebActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;
import com.belvatix.medical.activity.news.bean.Video;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.TimeUtil;

/**
 * 这个类定义了视频视图holder
 */
public class VideoHolder {
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    LinearLayout flow_video_item;//整个帖子的item布局
    private LinearLayout video_main_content;//主内容布局
    TextView title;//标题
    ImageView img;//图像
    TextView time;//发布时间

    private int main_content_width;//主内容布局宽度
    /**
     * Set only through setUrl and read only by the click listener.
     */
    private String url;

    public void setMain_content_width(int main_content_width) {
        this.main_content_width = main_content_width;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * convertView must not be null, because the listener is attached outside the null check.
     */
    public VideoHolder(View convertView) {
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptions(options);

        if (convertView != null) {
            flow_video_item = (LinearLayout) convertView.findViewById(R.id.flow_video_item);

            title = (TextView) convertView.findViewById(R.id.video_title);
            img = (ImageView) convertView.findViewById(R.id.video_img);

            time = (TextView) convertView.findViewById(R.id.video_time);
            video_main_content = (LinearLayout) convertView.findViewById(R.id.video_main_content);
        }
        flow_video_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(flow_video_item.getContext(), NorWebActivity.class);
                // The string concatenation turns a null url into the text "null" rather than a
                // null action.
                intent.setAction(url + "");
                intent.putExtra("title", "视频");
                flow_video_item.getContext().startActivity(intent);
            }
        });
    }

    public void refreshUI(final InfoFlowItem flowItem) {
        // Width comes from the setter field, so callers set it before refreshUI.
        ViewGroup.LayoutParams params = video_main_content.getLayoutParams();
        params.width = main_content_width;
        video_main_content.setLayoutParams(params);
        Video video = flowItem.getVideo();
        title.setText(video.getTitle());
        // The bean's creation timestamp is shown with the month-day hour:minute pattern.
        time.setText(TimeUtil.timeStamp2Date(video.getCreatedtime(),"MM-dd HH:mm"));
        // The relative image path is appended to the image base URL.
        mImageLoader.displayImage(NetRestClient.IMAGE_URL_HEALTHY + video.getImg(), img, options);
    }

}
