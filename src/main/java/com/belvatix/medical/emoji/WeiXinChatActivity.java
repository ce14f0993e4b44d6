/*
 * Builds the whole screen in code: a title, a message list that takes the spare height, an input
 * bar (emoji toggle, edit box, send button) and a seven-column emoji grid that starts hidden. The
 * toggle shows or hides the grid. A grid tap inserts the chosen emoji at the caret, already turned
 * into its picture. Send passes the text to sendMessage and clears the box.
 */
package com.belvatix.medical.emoji;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.adapter.EmoJiAdapter;
import com.belvatix.medical.utils.EmoJiUtils;

import java.util.List;

/**
 * WeChat-style chat screen: the message list, an input line with an emoji panel toggle and a
 * send button. Emoji are typed as their "[name]" keys and drawn as images in the input and the
 * list.
 */
public class WeiXinChatActivity extends BaseActivity {

	protected TextView titleView;
	protected EditText editText;
	private GridView emojiGrid;
	/**
	 * Holds CharSequence rather than String so that messages keep the emoji image spans made by
	 * parseEmoJi.
	 */
	private ArrayAdapter<CharSequence> msgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setText("聊天");
		root.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ListView listView = new ListView(this);
		msgAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(msgAdapter);
		// Zero height with weight 1 lets the list fill whatever space the bar and the emoji grid
		// leave.
		root.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		CheckBox emojiBtn = new CheckBox(this);
		emojiBtn.setText("表情");
		editText = new EditText(this);
		Button send = new Button(this);
		send.setText("发送");
		bar.addView(emojiBtn);
		bar.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(send);
		root.addView(bar);

		// Set 0 is used throughout: for the grid, for insertion and for rendering sent text.
		final List<String> emojis = EmoJiUtils.getResList(0);
		emojiGrid = new ExpandGridView(this);
		emojiGrid.setNumColumns(7);
		emojiGrid.setAdapter(new EmoJiAdapter(this, 0, emojis));
		emojiGrid.setVisibility(View.GONE);
		root.addView(emojiGrid);
		setContentView(root);

		emojiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				emojiGrid.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The parsed text is inserted rather than the raw name, so the picture appears at
				// once.
				editText.getText().insert(editText.getSelectionStart(),
						EmoJiUtils.parseEmoJi(0, WeiXinChatActivity.this, emojis.get(position), editText));
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(editText.getText().toString());
				// The box is cleared even when sendMessage drops the text as blank.
				editText.setText("");
			}
		});
	}

	/** Adds a non-empty message to the list, with its emoji drawn. */
	protected void sendMessage(String text) {
		// Text that is only whitespace is not added; for example, "  " trims to length 0.
		if (text.trim().length() == 0) {
			return;
		}
		// The whole message is parsed again, so each "[name]" in it shows as its picture in the
		// list.
		msgAdapter.add(EmoJiUtils.parseEmoJi(0, this, text, editText));
	}
}
