/*
 * Lists circle posts in three row layouts, chosen by how many pictures a post has: none, one, or
 * two and more. Each row shows the author icon, name, date, a title or content text, and labels
 * for essence, state and user type. Each row also carries a delete button. Delete asks for
 * confirmation, then posts the post id to the server; on a successful reply it removes the entry
 * from mList and refreshes. mList is the caller's list, and the delete and like handlers edit it
 * in place, so rows always render from its current contents.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.FansPersonActivity;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PageAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<CircleListModle> mList;
    /**
     * Shared image loader, used with one set of non-round display options for every icon and
     * picture in the rows.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * View type codes returned by getItemViewType; they run from 1 to 3 rather than starting at 0.
     */
    private static int TYPE_NORMAL = 1;
    private static int TYPE_DRAWABLE = 2;
    private static int TYPE_MORE_DRAWABLE = 3;

    public PageAdapter(ArrayList<CircleListModle> _list, Activity _activity) {
        this.mActivity = _activity;
        this.mList = _list;
        mImageLoader = ImageLoader.getInstance();
        mOptions = ImageUtils.initImageOptionsNotRound(mOptions);

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public CircleListModle getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types run from 1 to 3, and ListView needs each type to be below this count, so it
        // returns 4 rather than 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the layout by picture count: 0 gives TYPE_NORMAL, 1 gives TYPE_DRAWABLE, and 2 or
        // more give TYPE_MORE_DRAWABLE. getBitmaps must not return null here.
        int size = mList.get(position).getBitmaps().size();
        switch (size) {
            case 0:
                return TYPE_NORMAL;
            case 1:
                return TYPE_DRAWABLE;
            default:
                return TYPE_MORE_DRAWABLE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        viewHolder holder = null;
        viewHolder2 holder2 = null;
        viewHolder3 holder3 = null;
        // ListView hands back a convertView only for the same view type, so the tag holds the
        // holder class that matches type.
        if (convertView != null) {
            switch (type) {
                case 1:
                    holder = (viewHolder) convertView.getTag();
                    break;
                case 2:
                    holder2 = (viewHolder2) convertView.getTag();
                    break;
                case 3:
                    holder3 = (viewHolder3) convertView.getTag();
                    break;
                default:
                    break;
            }
        } else {
            // New rows inflate the layout for their type and store the holder in the tag for later
            // reuse.
            switch (type) {
                case 1:
                    convertView = mActivity.getLayoutInflater().inflate(
                            R.layout.item_mypage, null);
                    holder = new viewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case 2:
                    convertView = mActivity.getLayoutInflater().inflate(
                            R.layout.item_mypage2, null);
                    holder2 = new viewHolder2(convertView);
                    convertView.setTag(holder2);
                    break;
                case 3:
                    convertView = mActivity.getLayoutInflater().inflate(
                            R.layout.item_mypage3, null);
                    holder3 = new viewHolder3(convertView);
                    convertView.setTag(holder3);
                    break;
                default:
                    break;
            }
        }
        final CircleListModle modle = mList.get(position);
        switch (type) {
            case 1:
                // Author icons are paths joined to the image base URL, while post pictures are
                // loaded from their stored strings as they are.
                mImageLoader.displayImage(NetRestClient.IMAGE_URL
                        + modle.getIcon(), holder.icon, mOptions);
                holder.name.setText(modle.getName());
                // The essence badge shows only for value 1 and uses GONE, so it gives up its space
                // when hidden.
                holder.essence.setVisibility(modle.getEssence() == 1 ? View.VISIBLE
                        : View.GONE);
                holder.time.setText(CommonUtil.formatDuring(modle.getTime(),
                        "yyyy-MM-dd"));
                holder.content.setText(modle.getContent());
                holder.del.setOnClickListener(new delListener(position));
                initUserType(holder.type, modle.getUsertype());

                // The state label shows when state is 0; INVISIBLE keeps the row layout stable
                // when it is hidden.
                holder.state
                        .setVisibility(modle.getState() == 0 ? View.VISIBLE : View.INVISIBLE);
                // A non-empty title wins over the content, replacing the content text set a few
                // lines above.
                if (!CommonUtil.isEmpty(modle.getTitle())) {
                    holder.content.setText(modle.getTitle());
                } else {
                    holder.content.setText(modle.getContent());
                }
                break;
            case 2:
                mImageLoader.displayImage(NetRestClient.IMAGE_URL
                        + modle.getIcon(), holder2.icon, mOptions);
                mImageLoader.displayImage(modle.getBitmaps().get(0),
                        holder2.img, mOptions);
                holder2.name.setText(modle.getName());
                holder2.time.setText(CommonUtil.formatDuring(modle.getTime(),
                        "yyyy-MM-dd"));
                // Caps the single picture at a third of the window height, as reported by
                // CommonUtil.
                holder2.img.setMaxHeight(CommonUtil
                        .getWindowsHight(mActivity) / 3);
                holder2.state.setVisibility(modle.getState() == 0 ? View.VISIBLE
                        : View.INVISIBLE);
                holder2.del.setOnClickListener(new delListener(position));
                holder2.essence.setVisibility(modle.getEssence() == 1 ? View.VISIBLE
                        : View.GONE);
                initUserType(holder2.type, modle.getUsertype());
                if (!CommonUtil.isEmpty(modle.getTitle())) {
                    holder2.content.setText(modle.getTitle());
                } else {
                    holder2.content.setText(modle.getContent());
                }
                break;
            case 3:
                mImageLoader.displayImage(NetRestClient.IMAGE_URL
                        + modle.getIcon(), holder3.icon, mOptions);
                holder3.name.setText(modle.getName());
                holder3.time.setText(CommonUtil.formatDuring(modle.getTime(),
                        "yyyy-MM-dd"));
                // Loads up to three pictures into the row's picture slots.
                initHolder3(holder3, modle);
                holder3.state.setVisibility(modle.getState() == 0 ? View.VISIBLE
                        : View.INVISIBLE);
                holder3.del.setOnClickListener(new delListener(position));
                holder3.essence.setVisibility(modle.getEssence() == 1 ? View.VISIBLE
                        : View.GONE);
                initUserType(holder3.type, modle.getUsertype());
                if (!CommonUtil.isEmpty(modle.getTitle())) {
                    holder3.content.setText(modle.getTitle());
                } else {
                    holder3.content.setText(modle.getContent());
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Maps user type to the label. Type 0 hides it, type 1 shows "达人" on the star background, and
     * type 2 shows "医生" on the doctor background. Other values leave the view untouched.
     */
    private void initUserType(TextView type, int usertype) {
        switch (usertype) {
            case 0:
                type.setVisibility(View.INVISIBLE);
                break;
            case 1:
                type.setVisibility(View.VISIBLE);
                type.setText("达人");
                type.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.page_type_star));
                break;
            case 2:
                type.setVisibility(View.VISIBLE);
                type.setText("医生");
                type.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.page_type_doctor));
                break;
            default:
                break;
        }
    }

    /**
     * Fills picture slots in list order; entries past the third are ignored. Index 1 hides img3
     * and index 2 shows it again, so a recycled row is reset: with two pictures img3 ends
     * INVISIBLE, and with three it ends VISIBLE.
     */
    private void initHolder3(viewHolder3 holder3, CircleListModle modle) {
        List<String> bitmaps = modle.getBitmaps();
        for (int i = 0; i < bitmaps.size(); i++) {
            switch (i) {
                case 0:
                    mImageLoader.displayImage(bitmaps.get(0), holder3.img,
                            mOptions);
                    break;
                case 1:
                    holder3.img3.setVisibility(View.INVISIBLE);
                    mImageLoader.displayImage(bitmaps.get(1), holder3.img2,
                            mOptions);
                    break;
                case 2:
                    holder3.img3.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(bitmaps.get(2), holder3.img3,
                            mOptions);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends a delete request for the post at pos. Only when CommonUtil.isSuccess accepts the reply
     * does it remove that entry and refresh. pos is the index captured when the row was bound, and
     * notifyDataSetChanged rebinds rows so their delete buttons get fresh indices after the shift.
     */
    private void ondel(final int pos) {
        RequestParams parmas = new RequestParams();
        parmas.put("posts_id", mList.get(pos).getId());
        NetRestClient.post(mActivity,
                NetRestClient.interface_circleposts_delpage, parmas,
                new MyLoadHttpResponseHendler(mActivity) {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          JSONObject response) {
                        super.onSuccess(arg0, arg1, response);
                        System.out.println(response.toString());
                        if (CommonUtil.isSuccess(mActivity, response)) {
                            Toast.makeText(mActivity, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                            mList.remove(pos);
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Click handler for a row's delete button. It keeps the row position from bind time and
     * confirms with a dialog before calling ondel. A new instance is attached on each bind,
     * replacing the one held by a recycled view.
     */
    class delListener implements View.OnClickListener {

        int pos;

        public delListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View arg0) {
            // The positive button runs the delete; the negative one only dismisses the dialog.
            new AlertDialog.Builder(mActivity).setMessage("是否删除帖子")
                    .setTitle("提醒")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ondel(pos);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Likes the post at pos. A non-zero thumb_id marks it as already liked, so the box is
     * rechecked and a notice is shown without sending a request.
     */
    class thumbListener implements View.OnClickListener {

        int pos;
        CheckBox box;

        public thumbListener(int pos, CheckBox box) {
            this.pos = pos;
            this.box = box;
        }

        @Override
        public void onClick(View arg0) {
            if (mList.get(pos).getThumb_id() != 0) {
                box.setChecked(true);
                Toast.makeText(mActivity, "您已经点过赞了", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            RequestParams parmas = new RequestParams();
            parmas.put("posts_id", mList.get(pos).getId());
            NetRestClient.post(mActivity,
                    NetRestClient.interface_circleposts_thumb, parmas,
                    new MyLoadHttpResponseHendler(mActivity) {
                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              JSONObject object) {
                            super.onSuccess(arg0, arg1, object);
                            System.out.println(object.toString());
                            if (CommonUtil.isSuccess(mActivity, object)) {
                                try {
                                    Toast.makeText(mActivity,
                                            object.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On success the local model gains one like and gets thumb_id -1.
                                // That value is non-zero, so a second click is stopped before
                                // reaching the server. The list then refreshes.
                                CircleListModle modle = mList.get(pos);
                                modle.setThumb_count(modle.getThumb_count() + 1);
                                modle.setThumb_id(-1);
                                mList.set(pos, modle);
                                notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Child views of an item_mypage row, looked up once when the row is inflated.
     */
    private class viewHolder {
        private CircleImageView icon;
        private TextView name;
        private TextView type;
        private TextView content;
        private TextView time;
        private TextView state;
        private TextView del;
        private ImageView essence;

        public viewHolder(View view) {
            icon = (CircleImageView) view.findViewById(R.id.item_circle_icon);
            name = (TextView) view.findViewById(R.id.item_circle_name);
            content = (TextView) view.findViewById(R.id.item_circle_content);
            time = (TextView) view.findViewById(R.id.item_ciclelist_createtime);
            state = (TextView) view.findViewById(R.id.item_ciclelist_state);
            del = (TextView) view.findViewById(R.id.item_ciclelist_del);
            essence = (ImageView) view.findViewById(R.id.item_circle_essence);
            type = (TextView) view.findViewById(R.id.item_circle_type);
        }
    }

    /**
     * Child views of an item_mypage2 row, adding the single picture view to the common fields.
     */
    private class viewHolder2 {
        private CircleImageView icon;
        private TextView name;
        private TextView time;
        private ImageView img;
        private TextView state;
        private TextView del;
        private TextView content;
        private ImageView essence;
        private TextView type;

        public viewHolder2(View view) {
            icon = (CircleImageView) view.findViewById(R.id.item_circle_icon);
            name = (TextView) view.findViewById(R.id.item_circle_name);
            time = (TextView) view.findViewById(R.id.item_ciclelist_createtime);
            content = (TextView) view.findViewById(R.id.item_circle_content);
            state = (TextView) view.findViewById(R.id.item_ciclelist_state);
            img = (ImageView) view.findViewById(R.id.item_ciclelist_drawable);
            del = (TextView) view.findViewById(R.id.item_ciclelist_del);
            essence = (ImageView) view.findViewById(R.id.item_circle_essence);
            type = (TextView) view.findViewById(R.id.item_circle_type);
        }

    }

    /**
     * Child views of an item_mypage3 row with three picture slots, which initHolder3 fills.
     */
    private class viewHolder3 {
        private CircleImageView icon;
        private TextView name;
        private TextView time;
        private ImageView img;
        private ImageView img2;
        private ImageView img3;
        private TextView state;
        private TextView del;
        private TextView content;
        private ImageView essence;
        private TextView type;

        public viewHolder3(View view) {
            icon = (CircleImageView) view.findViewById(R.id.item_circle_icon);
            name = (TextView) view.findViewById(R.id.item_circle_name);
            content = (TextView) view.findViewById(R.id.item_circle_content);
            time = (TextView) view.findViewById(R.id.item_ciclelist_createtime);
            state = (TextView) view.findViewById(R.id.item_ciclelist_state);
            img = (ImageView) view.findViewById(R.id.item_ciclelist_drawable);
            img2 = (ImageView) view.findViewById(R.id.item_ciclelist_drawable2);
            img3 = (ImageView) view.findViewById(R.id.item_ciclelist_drawable3);
            del = (TextView) view.findViewById(R.id.item_ciclelist_del);
            essence = (ImageView) view.findViewById(R.id.item_circle_essence);
            type = (TextView) view.findViewById(R.id.item_circle_type);
        }
    }

    /**
     * Opens FansPersonActivity for a user, passing the user id as the intent action string.
     */
    class OnIconClickListener implements View.OnClickListener {

        private int index_userId;

        public OnIconClickListener(int index_userId) {
            this.index_userId = index_userId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, FansPersonActivity.class);
            intent.setAction("" + index_userId);
            mActivity.startActivity(intent);
        }

    }
}
