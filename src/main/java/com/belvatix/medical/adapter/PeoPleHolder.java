/*
 * Holds a row's name text, round avatar and container layout for reuse.
 */
package com.belvatix.medical.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.widget.CircleImageView;

class PeoPleHolder {
	TextView name_text;
	CircleImageView icon;
	LinearLayout layout;
}
