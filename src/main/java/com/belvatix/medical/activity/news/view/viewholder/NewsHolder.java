/*
 * Binds a news entry of the info flow to its row and opens HealthyActivity for that news item on
 * tap. The constructor caches the child views and attaches a listener that reads news_id only when
 * tapped. refreshUI sizes the main content from main_content_width and fills the title, source,
 * time and image from the News bean. refreshUI never sets news_id, so callers call setNews_id on
 * each bind; until then the listener sends the last id set, or 0.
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
import com.belvatix.medical.activity.HealthyActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;
import com.belvatix.medical.activity.news.bean.News;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;

/**
 * 这个类定义了帖子控件
 */

public class NewsHolder {
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    LinearLayout flow_news_item;//整个帖子的item布局
    private LinearLayout news_main_content;//主内容布局
    TextView title;//标题
    TextView source;//来源
    TextView time;//发布时间
    CheckBox thumb;//点赞

    ImageView img;//图像
    private int main_content_width;//主内容布局宽度
    /**
     * Id sent on tap; it is 0 until setNews_id is called.
     */
    private int news_id;

    public void setMain_content_width(int main_content_width) {
        this.main_content_width = main_content_width;
    }

    public void setNews_id(int news_id) {
        this.news_id = news_id;
    }

    /**
     * convertView must not be null, because the listener is attached outside the null check.
     */
    public NewsHolder(View convertView) {
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptions(options);

        if (convertView != null) {
            flow_news_item = (LinearLayout) convertView.findViewById(R.id.flow_news_item);
            title = (TextView) convertView.findViewById(R.id.news_title);
            source = (TextView) convertView.findViewById(R.id.news_source);
            time = (TextView) convertView.findViewById(R.id.news_time);
            thumb = (CheckBox) convertView.findViewById(R.id.news_thumb);
            img = (ImageView) convertView.findViewById(R.id.news_img);
            news_main_content = (LinearLayout) convertView.findViewById(R.id.news_main_content);
        }
        flow_news_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(flow_news_item.getContext(), HealthyActivity.class);
                // The numeric id is turned into a string and carried as the intent action.
                intent.setAction(news_id + "");
                flow_news_item.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Width comes from the setter field and the content comes from the News bean, so set the width
     * before calling this.
     */
    public void refreshUI(final InfoFlowItem flowItem) {
        ViewGroup.LayoutParams params = news_main_content.getLayoutParams();
        params.width = main_content_width;
        news_main_content.setLayoutParams(params);
        News news = flowItem.getNews();

        title.setText(news.getTitle());
        source.setText("来源:" + news.getSource());
        time.setText(CommonUtil.formatTime(news.getCreatedtime(), "MM-dd HH:mm"));

        // The relative image path from the bean is appended to the image base URL.
        mImageLoader.displayImage(NetRestClient.IMAGE_URL_HEALTHY + news.getImg(), img, options);
    }

}
