/*
 * Holds the name view of one recycled DiseasePersonAdapter row.
 */
package com.belvatix.medical.adapter;

import android.widget.TextView;

class DiseasePeoPleHolder {
	TextView name_text;
}
