/*
 * Renders a mixed feed list in which each InfoFlowItem picks one of ten row layouts by its item
 * type value. getItemViewType returns that value and getViewTypeCount declares ten types, so the
 * list only hands back a recycled row built for the same type. getView relies on this when it
 * casts a recycled row's tag to the holder class of the current case. On first use each case
 * inflates its layout and creates a holder, which it keeps in the view tag; on every call it
 * pushes the item's data into that holder.
 */
package com.belvatix.medical.activity.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;
import com.belvatix.medical.activity.news.view.viewholder.AdHolder;
import com.belvatix.medical.activity.news.view.viewholder.CarouselShowHolder;
import com.belvatix.medical.activity.news.view.viewholder.LiveHolder;
import com.belvatix.medical.activity.news.view.viewholder.MenuHolder;
import com.belvatix.medical.activity.news.view.viewholder.NewsHolder;
import com.belvatix.medical.activity.news.view.viewholder.SignMallHolder;
import com.belvatix.medical.activity.news.view.viewholder.SpecialHolder;
import com.belvatix.medical.activity.news.view.viewholder.TagHolder;
import com.belvatix.medical.activity.news.view.viewholder.TalentShowHolder;
import com.belvatix.medical.activity.news.view.viewholder.VideoHolder;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.DensityUtil;

import java.util.List;

public class InfoFlowAdapter extends BaseAdapter {
    private List<InfoFlowItem> infoFlowItemList;
    private Context context;

    /**
     * These constants mirror the values returned by getItemType().getValue() and must stay within
     * 0 to 9 to fit getViewTypeCount.
     */
    private static final int NEWS = 0; //资讯
    private static final int TAG = 1;
    private static final int SPECIAL = 2;
    private static final int AD = 3;

    private static final int MENU = 4;
    private static final int CAROUSEL = 5;    //轮播图
    private static final int TALENT_SHOW = 6;  //人才秀
    private static final int SIGN_MALL = 7; //签约商城
    private static final int LIVE = 8;//会诊直播
    private static final int VIDEO = 9;//视频

    public InfoFlowAdapter(Context context, List<InfoFlowItem> infoFlowItemList) {
        this.context = context;
        this.infoFlowItemList = infoFlowItemList;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least one more than the largest type value; the ten constants run from 0 to
        // 9.
        return 10;
    }

    @Override
    public int getCount() {
        return infoFlowItemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only when no list was given; an out-of-range index still throws from
        // List.get.
        if (infoFlowItemList == null) {
            return null;
        } else return infoFlowItemList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list reference passed to the constructor is read on every call, so the caller's
        // changes appear after notifyDataSetChanged.
        InfoFlowItem infoFlowItem = infoFlowItemList.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the holder of the matching case is assigned; the others stay unused for this row.
        NewsHolder newsHolder ;
        TagHolder tagHolder;
        SpecialHolder specialHolder;
        AdHolder adHolder;
        MenuHolder menuHolder ;

        CarouselShowHolder carouselShowHolder ;
        TalentShowHolder talentShowHolder ;
        SignMallHolder signMallHolder ;
        LiveHolder liveHolder ;
        VideoHolder videoHolder ;

        // A type value that matches no case leaves convertView as passed in, which may be null.
        switch (infoFlowItem.getItemType().getValue()) {
            case NEWS:
                if (convertView == null) {
                    // Inflated without a parent, so the root's layout params from XML are not
                    // applied; the holder goes into the tag for reuse.
                    convertView = inflater.inflate(R.layout.item_healthy, null);
                    newsHolder = new NewsHolder(convertView);
                    convertView.setTag(newsHolder);
                } else newsHolder = (NewsHolder) convertView.getTag();

                newsHolder.setNews_id(infoFlowItem.getNews().getNews_id());
                //适配UI
                newsHolder.setMain_content_width(DensityUtil.dip2px(context,Globe.screen_width_dip-110));
                // The id and width are set first, then refreshUI binds the rest of the item.
                newsHolder.refreshUI(infoFlowItem);
                break;

            case AD:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_ad, null);
                    adHolder = new AdHolder(context, convertView);
                    convertView.setTag(adHolder);
                } else adHolder = (AdHolder) convertView.getTag();
                // Ad rows are filled through the holder's setViewPager rather than refreshUI.
                adHolder.setViewPager(infoFlowItem);
                break;

            case CAROUSEL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_meal_show, null);
                    carouselShowHolder = new CarouselShowHolder(context, convertView);
                    convertView.setTag(carouselShowHolder);
                } else carouselShowHolder = (CarouselShowHolder) convertView.getTag();
                carouselShowHolder.setViewPager(infoFlowItem);
                break;

            case TALENT_SHOW:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_talent, null);
                    talentShowHolder = new TalentShowHolder(context, convertView);
                    convertView.setTag(talentShowHolder);
                } else talentShowHolder = (TalentShowHolder) convertView.getTag();
                // Talent rows are filled through initView with the whole item.
                talentShowHolder.initView(infoFlowItem);
                break;

            case MENU:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_menu, null);
                    menuHolder = new MenuHolder(convertView);
                    convertView.setTag(menuHolder);
                } else menuHolder = (MenuHolder) convertView.getTag();
                menuHolder.refreshUI(infoFlowItem);
                break;

            case TAG:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_tag, null);
                    tagHolder = new TagHolder(convertView);
                    convertView.setTag(tagHolder);
                } else tagHolder = (TagHolder) convertView.getTag();
                tagHolder.refreshUI(infoFlowItem);
                break;

            case SIGN_MALL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_sign_mall, null);
                    signMallHolder = new SignMallHolder(convertView);
                    convertView.setTag(signMallHolder);
                } else signMallHolder = (SignMallHolder) convertView.getTag();
                // The sign mall row passes no item data to its holder; the inflated layout is
                // shown as is.
                break;

            case SPECIAL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_home_special, null);
                    specialHolder = new SpecialHolder(convertView);
                    convertView.setTag(specialHolder);
                } else specialHolder = (SpecialHolder) convertView.getTag();
                specialHolder.refreshUI(infoFlowItem);

                break;
            case LIVE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_live, null); //完成布局
                    liveHolder = new LiveHolder(convertView);
                    convertView.setTag(liveHolder);
                } else  liveHolder = (LiveHolder) convertView.getTag();
                // The countdown from the item's live data is handed over before the width and
                // refreshUI.
                liveHolder.setCountdownNum(infoFlowItem.getLive().getCountdown());
                //适配UI
                liveHolder.setMain_content_width(DensityUtil.dip2px(context,Globe.screen_width_dip-110));
                liveHolder.refreshUI(infoFlowItem);
                break;

            case VIDEO:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_video, null); //完成布局
                    videoHolder = new VideoHolder(convertView);
                    convertView.setTag(videoHolder);
                } else  videoHolder = (VideoHolder) convertView.getTag();
                // The video URL is set before the width and refreshUI, as the news row does with
                // its id.
                videoHolder.setUrl(infoFlowItem.getVideo().getVideo_url());
                //适配UI
                videoHolder.setMain_content_width(DensityUtil.dip2px(context,Globe.screen_width_dip-110));
                videoHolder.refreshUI(infoFlowItem);
                break;

        }


        // Returns the inflated or recycled view, now bound to this position's item.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        if (infoFlowItemList != null && position < infoFlowItemList.size()) {
            // Gives the item's own type value, so recycling only pairs rows of matching layout.
            return infoFlowItemList.get(position).getItemType().getValue();
        } else {
            // With no list or an out-of-range position this falls back to BaseAdapter's default of
            // 0, which is the NEWS type.
            return super.getItemViewType(position);
        }
    }



}
