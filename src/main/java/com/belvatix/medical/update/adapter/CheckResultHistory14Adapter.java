/*
 * Binds one past check result to a list row. The row shows the record time formatted by
 * CommonUtil. Then record_status picks one of two looks: a fixed normal-result title in black with
 * the hook_select drawable, or the record's falsename in the abnormal yellow with the jg drawable.
 */
package com.belvatix.medical.update.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.update.bean.CheckResultHistory14;
import com.belvatix.medical.utils.CommonUtil;

public class CheckResultHistory14Adapter extends BaseQuickAdapter<CheckResultHistory14.DataBean.ResultlistBean, BaseViewHolder> {
    public CheckResultHistory14Adapter(int layout) {
        super(layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckResultHistory14.DataBean.ResultlistBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.state_iv);
        // record_addtime is parsed and passed to CommonUtil.formatTime without scaling. A null or
        // non-numeric value makes Long.parseLong throw NumberFormatException before anything else
        // is bound.
        helper.setText(R.id.time_tv, CommonUtil.formatTime(Long.parseLong(item.getRecord_addtime())));
        // Integer.parseInt makes "0" and "00" both take the normal branch, and every other integer
        // the falsename branch. A null or non-numeric status throws.
        if (Integer.parseInt(item.getRecord_status()) == 0) {
            helper.setText(R.id.title_tv, "检查结果均为正常");
            helper.setTextColor(R.id.title_tv, mContext.getResources().getColor(R.color.black_text));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hook_select));
        } else {
            helper.setText(R.id.title_tv, item.getFalsename());
            helper.setTextColor(R.id.title_tv, mContext.getResources().getColor(R.color.yellow_abnormal));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jg));
        }
    }
}
