/*
 * Finds the sign-in and mall layouts of a home row. It sets no listeners or data, so both fields
 * stay null when convertView is null.
 */
package com.belvatix.medical.activity.news.view.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import com.belvatix.medical.activity.R;

public class SignMallHolder {

    RelativeLayout rlSign;
    RelativeLayout rlMall;


    public SignMallHolder(View convertView) {

        if (convertView != null) {
            rlSign = (RelativeLayout) convertView.findViewById(R.id.rl_home_sign);
            rlMall = (RelativeLayout) convertView.findViewById(R.id.rl_home_mall);

        }

    }

}
