/*
 * Binds one paged history record to a table-like row. The row shows a date and a time taken from
 * record_addtime, and four detail values coloured green for status "0" and yellow otherwise. A
 * note cell shows 是 or 否 depending on whether extend is set. The five value cells register both
 * click and long-click child listeners, so the host list receives item-child events for them.
 */
package com.belvatix.medical.update.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.update.bean.CheckResultHistory4;
import com.belvatix.medical.utils.TimeUtil;

import java.util.List;

public class CheckResultHistory4Adapter extends BaseQuickAdapter<CheckResultHistory4.DataBean.RecordsBean, BaseViewHolder> {
    public CheckResultHistory4Adapter(int layout) {
        super(layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckResultHistory4.DataBean.RecordsBean item) {
        // record_addtime is treated as whole seconds and multiplied by 1000 before TimeUtil
        // formats it, so "120" becomes 120000. The same string is parsed twice, once for the date
        // cell and once for the time cell.
        helper.setText(R.id.date_tv, TimeUtil.getDate_M_d(Long.parseLong(item.getRecord_addtime()) * 1000))
                .setText(R.id.time_tv, TimeUtil.getDate_HH_mm(Long.parseLong(item.getRecord_addtime()) * 1000));
        // Null and empty detail lists are treated alike: the four value views are cleared for
        // this row.
        if (item.getRecord_details() != null && !item.getRecord_details().isEmpty()) {
            // Positions are fixed: index 0 feeds dan_bai_tv, 1 feeds qian_xue_tv, 2 feeds ph_tv
            // and 3 feeds weight_tv. A non-empty list with fewer than four entries makes get throw
            // IndexOutOfBoundsException, and entries past the fourth are ignored.
            List<CheckResultHistory4.DataBean.RecordsBean.RecordDetailsBean> record_details = item.getRecord_details();
            helper.setText(R.id.dan_bai_tv, record_details.get(0).getRecord_detail_value());
            // "0".equals is null-safe, so a null status, or any other value such as "1", gets the
            // abnormal yellow.
            if ("0".equals(record_details.get(0).getRecord_detail_status())) {
                helper.setTextColor(R.id.dan_bai_tv, mContext.getResources().getColor(R.color.green_400));
            } else {
                helper.setTextColor(R.id.dan_bai_tv, mContext.getResources().getColor(R.color.yellow_abnormal));
            }

            helper.setText(R.id.qian_xue_tv, record_details.get(1).getRecord_detail_value());
            if ("0".equals(record_details.get(1).getRecord_detail_status())) {
                helper.setTextColor(R.id.qian_xue_tv, mContext.getResources().getColor(R.color.green_400));
            } else {
                helper.setTextColor(R.id.qian_xue_tv, mContext.getResources().getColor(R.color.yellow_abnormal));
            }

            helper.setText(R.id.ph_tv, record_details.get(2).getRecord_detail_value());
            if ("0".equals(record_details.get(2).getRecord_detail_status())) {
                helper.setTextColor(R.id.ph_tv, mContext.getResources().getColor(R.color.green_400));
            } else {
                helper.setTextColor(R.id.ph_tv, mContext.getResources().getColor(R.color.yellow_abnormal));
            }

            helper.setText(R.id.weight_tv, record_details.get(3).getRecord_detail_value());
            if ("0".equals(record_details.get(3).getRecord_detail_status())) {
                helper.setTextColor(R.id.weight_tv, mContext.getResources().getColor(R.color.green_400));
            } else {
                helper.setTextColor(R.id.weight_tv, mContext.getResources().getColor(R.color.yellow_abnormal));
            }
        } else {
            helper.setText(R.id.dan_bai_tv, "")
                    .setText(R.id.qian_xue_tv, "")
                    .setText(R.id.ph_tv, "")
                    .setText(R.id.weight_tv, "");
        }

        // Any non-null extend counts as present, whatever its type. A record rebuilt from a Parcel
        // always has extend null, because RecordsBean neither writes nor reads that field.
        if (item.getExtend() == null) {
            helper.setText(R.id.note_tv, "否");
            helper.setTextColor(R.id.note_tv, mContext.getResources().getColor(R.color.grav_text));
        } else {
            helper.setText(R.id.note_tv, "是");
            helper.setTextColor(R.id.note_tv, mContext.getResources().getColor(R.color.colorPrimary));
        }
        // These calls only tell the adapter which child views forward events. The host's
        // item-child click and long-click listeners decide what happens, and they receive the row
        // position to look this record up.
        helper.addOnClickListener(R.id.dan_bai_tv);
        helper.addOnClickListener(R.id.qian_xue_tv);
        helper.addOnClickListener(R.id.ph_tv);
        helper.addOnClickListener(R.id.weight_tv);
        helper.addOnClickListener(R.id.note_tv);
        helper.addOnLongClickListener(R.id.dan_bai_tv);
        helper.addOnLongClickListener(R.id.qian_xue_tv);
        helper.addOnLongClickListener(R.id.ph_tv);
        helper.addOnLongClickListener(R.id.weight_tv);
        helper.addOnLongClickListener(R.id.note_tv);
    }
}
