/*
 * Splits the emoji names of one set into pages of 21 (three rows of seven) and returns a GridView
 * for each page. A tap inserts that page's name at the caret, then renders the whole text again so
 * that names show as pictures.
 */
package com.belvatix.medical.emoji;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.belvatix.medical.adapter.EmoJiAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the pages of the emoji panel: grids of the emoji of one set (type), each tap putting the
 * emoji's "[name]" at the caret of the edit box, drawn as its picture.
 */
public class EmoJiHelper {
	private static final int COLUMNS = 7;
	/**
	 * With 50 names, getPagers makes pages of 21, 21 and 8.
	 */
	private static final int PAGE_SIZE = COLUMNS * 3;

	private final int type;
	private final Activity mActivity;
	private final EditText mEditText;

	public EmoJiHelper(int type, Activity activity, EditText editText) {
		this.type = type;
		this.mActivity = activity;
		this.mEditText = editText;
	}

	public List<View> getPagers() {
		List<String> all = EmoJiUtils.getResList(type);
		List<View> pages = new ArrayList<View>();
		for (int from = 0; from < all.size(); from += PAGE_SIZE) {
			// Copied for each page because click positions count from 0 on every page and must
			// index that page's own names.
			final List<String> names = new ArrayList<String>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
			GridView grid = new GridView(mActivity);
			grid.setNumColumns(COLUMNS);
			grid.setAdapter(new EmoJiAdapter(mActivity, 0, names));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					insert(names.get(position));
				}
			});
			pages.add(grid);
		}
		return pages;
	}

	private void insert(String name) {
		Editable text = mEditText.getText();
		// getSelectionStart is -1 when the box has no caret; that is raised to 0.
		int start = Math.max(0, mEditText.getSelectionStart());
		text.insert(start, name);
		// setText moves the caret, so the caret is put back just after the inserted name below.
		mEditText.setText(EmoJiUtils.parseEmoJi(mActivity, text.toString(), mEditText));
		mEditText.setSelection(start + name.length());
	}
}
