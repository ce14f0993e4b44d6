/*
 * Groups an avatar, a name label and a layout for one row.
 */
package com.belvatix.medical.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.widget.CircleImageView;

class Holder {
	CircleImageView icon;
	TextView name_text;
	LinearLayout layout;
}
