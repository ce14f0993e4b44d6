package com.belvatix.medical.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.widget.MyImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each emoji key below must fit the pattern in parseEmoJi (square brackets around ASCII letters,
 * digits or CJK ideographs), or it is never matched.
 */
public class EmoJiUtils {
	private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

	public static ArrayMap<String,Integer> emoJiMap = null;

	public static ArrayMap<String,Integer> allMap = null;	

	private static final Spannable.Factory factory = Spannable.Factory.getInstance();

	public static List<String> smileList = new ArrayList<String>();

	public static List<String> allRes = new ArrayList<String>();
	static{
		// Keys are matched exactly, case included ("[OK]", "[low]"). Each smileList entry needs
		// the same key in emoJiMap. The list fixes the picker order and the map supplies the
		// image.
		emoJiMap = new ArrayMap<String,Integer>();
		allMap = new ArrayMap<String,Integer>();		
		emoJiMap.put("[亲亲]", R.drawable.emoji_01);
		emoJiMap.put("[小声]", R.drawable.emoji_02);
		emoJiMap.put("[酷]", R.drawable.emoji_03);
		emoJiMap.put("[恐怖]", R.drawable.emoji_04);
		emoJiMap.put("[不开心]", R.drawable.emoji_05);
		emoJiMap.put("[吐]", R.drawable.emoji_06);
		emoJiMap.put("[调皮]", R.drawable.emoji_07);
		emoJiMap.put("[色色]", R.drawable.emoji_08);
		emoJiMap.put("[晕]", R.drawable.emoji_09);
		emoJiMap.put("[傻笑]", R.drawable.emoji_10);
		emoJiMap.put("[哭笑]", R.drawable.emoji_11);
		emoJiMap.put("[下]", R.drawable.emoji_12);
		emoJiMap.put("[上]", R.drawable.emoji_13);
		emoJiMap.put("[赞]", R.drawable.emoji_14);
		emoJiMap.put("[low]", R.drawable.emoji_15);
		emoJiMap.put("[右]", R.drawable.emoji_16);
		emoJiMap.put("[左]", R.drawable.emoji_17);
		emoJiMap.put("[胜利]", R.drawable.emoji_18);
		emoJiMap.put("[OK]", R.drawable.emoji_19);
		emoJiMap.put("[再见]", R.drawable.emoji_20);
		emoJiMap.put("[鼓掌]", R.drawable.emoji_21);
		emoJiMap.put("[加油]", R.drawable.emoji_22);
		emoJiMap.put("[彩带]", R.drawable.emoji_23);
		emoJiMap.put("[捂脸]", R.drawable.emoji_24);
		emoJiMap.put("[心碎]", R.drawable.emoji_25);
		emoJiMap.put("[爱心]", R.drawable.emoji_26);
		emoJiMap.put("[女医生]", R.drawable.emoji_27);
		emoJiMap.put("[男医生]",R.drawable.emoji_28);
		emoJiMap.put("[无奈]", R.drawable.emoji_29);
		emoJiMap.put("[停止]", R.drawable.emoji_30);
		emoJiMap.put("[粑粑]", R.drawable.emoji_31);
		emoJiMap.put("[牛逼]", R.drawable.emoji_32);
		emoJiMap.put("[救护车]", R.drawable.emoji_33);
		emoJiMap.put("[水滴]", R.drawable.emoji_34);
		emoJiMap.put("[药]", R.drawable.emoji_35);
		emoJiMap.put("[花]", R.drawable.emoji_36);
		emoJiMap.put("[蔬菜]", R.drawable.emoji_37);
		emoJiMap.put("[水果]", R.drawable.emoji_38);
		emoJiMap.put("[吃饭]", R.drawable.emoji_39);
		emoJiMap.put("[干杯]", R.drawable.emoji_40);
		emoJiMap.put("[鸡腿]", R.drawable.emoji_41);
		emoJiMap.put("[无]", R.drawable.emoji_42);
		emoJiMap.put("[有]", R.drawable.emoji_43);
		emoJiMap.put("[奶瓶]", R.drawable.emoji_44);
		emoJiMap.put("[100分]", R.drawable.emoji_45);
		emoJiMap.put("[礼物]", R.drawable.emoji_46);
				
		smileList.add("[亲亲]");
		smileList.add("[小声]");
		smileList.add("[酷]");
		smileList.add("[恐怖]");
		smileList.add("[不开心]");
		smileList.add("[吐]");
		smileList.add("[调皮]");
		smileList.add("[色色]");
		smileList.add("[晕]");
		smileList.add("[傻笑]");
		smileList.add("[哭笑]");
		smileList.add("[下]");
		smileList.add("[上]");
		smileList.add("[赞]");
		smileList.add("[low]");
		smileList.add("[右]");
		smileList.add("[左]");
		smileList.add("[胜利]");
		smileList.add("[OK]");
		smileList.add("[再见]");
		smileList.add("[鼓掌]");
		smileList.add("[加油]");
		smileList.add("[彩带]");
		smileList.add("[捂脸]");
		smileList.add("[心碎]");
		smileList.add("[爱心]");
		smileList.add("[女医生]");
		smileList.add("[男医生]");
		smileList.add("[无奈]");
		smileList.add("[停止]");
		smileList.add("[粑粑]");
		smileList.add("[牛逼]");
		smileList.add("[救护车]");
		smileList.add("[水滴]");
		smileList.add("[药]");
		smileList.add("[花]");
		smileList.add("[蔬菜]");
		smileList.add("[水果]");
		smileList.add("[吃饭]");
		smileList.add("[干杯]");
		smileList.add("[鸡腿]");
		smileList.add("[无]");
		smileList.add("[有]");
		smileList.add("[奶瓶]");
		smileList.add("[100分]");
		smileList.add("[礼物]");
		
		// allRes and allMap are copies taken once here. Entries added to smileList or emoJiMap
		// afterwards never reach them.
		allRes.addAll(smileList);
		allMap.putAll((Map<String, Integer>) emoJiMap);
	}
	/**
	 * type is ignored. Every value returns the same shared, mutable smileList, so a caller that
	 * edits it changes it for everyone.
	 */
	public static List<String> getResList(int type){
		switch (type) {
		default:
			return smileList;
		}
		
	}
	public static List<String> getAllRes(){
		return allRes;
	}
	// 小花
	public static List<String> getXiaoHuaList(){
		return smileList;
	}
	public static ArrayMap<String,Integer> getXiaoHua(){
		return emoJiMap;
	}
	/**
	 * As with getResList, type is ignored and the shared map itself is returned.
	 */
	public static ArrayMap<String,Integer> getEmoJiMap(int type){
		switch (type) {
		default:
			return emoJiMap;
		}
		
	}
	/**
	 * 
	 * <p>Title: parseEmoJi</p>   
	 * <p>Description: 解析表情</p>   
	 * @param type   类型
	 * @param context 上下文
	 * @param content  内容
	 * @param tv textview
	 * @return   
	 */
	public static SpannableString parseEmoJi(int type,Context context, String content,TextView tv) {
		SpannableString spannableString = new SpannableString(content);    
		// A bracket holding a space or punctuation never matches, so it always stays plain text.
		Pattern p = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");
		Matcher localMatcher = p.matcher(content);
		while (localMatcher.find()){
			String curKey = localMatcher.group();
			int startIndex = localMatcher.start(); 
			int endIndex = localMatcher.end();
			// Lookup uses allMap whatever type is, so type plays no part in parsing.
			Integer smile_resid = allMap.get(curKey);
			// 未收录的表情保持原文
			if (smile_resid == null) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), smile_resid);
			// BitmapFactory returns null for a resource it cannot decode, such as a vector
			// drawable, and the token then stays as text.
			if (bitmap != null) {
				// 缩放为与文字同高的正方形
				int size = (int) tv.getTextSize();
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				MyImageSpan span = new MyImageSpan(context, bitmap);
				spannableString.setSpan(span, startIndex,endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
			}  
		}
		return spannableString;
	}
	public static SpannableString parseEmoJi(Context context,CommentModle modle,TextView tv) {

		// Both names must be non-null: concatenation would print "null", but length() below would
		// throw.
		String content = modle.getReplyname()+"回复"+modle.getReply2name()+":"+modle.getComment_content();
		SpannableString spannableString = new SpannableString(content);  
		// "回复" is two characters and ":" is one, so the second name starts at start+2 and the
		// content at start+startlen+3. Example: "Li回复Wang:hi" colours 0–2, 4–8 and 9–11.
		int start = modle.getReplyname().length();
		int startlen = modle.getReply2name().length();
		ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#389fe3"));  
		spannableString.setSpan(orangeSpan, 0, start,  
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		orangeSpan = new ForegroundColorSpan(Color.parseColor("#389fe3"));
		spannableString.setSpan(orangeSpan, start+2, start+2+startlen,  
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		// The content is coloured only when getIsDelete() is 0. Otherwise it keeps the view's
		// default colour.
		if (modle.getIsDelete()==0) {
			orangeSpan = new ForegroundColorSpan(Color.parseColor("#f37052"));  
			spannableString.setSpan(orangeSpan, start+startlen+3, start+startlen+3+modle.getComment_content().length(),  
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		
		// The scan covers the whole combined string, so a bracketed token inside either name also
		// becomes an image. Image spans sit over the colour spans.
		Pattern p = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");
		Matcher localMatcher = p.matcher(content);
		while (localMatcher.find()){
			String curKey = localMatcher.group();
			int startIndex = localMatcher.start(); 
			int endIndex = localMatcher.end();
			Integer smile_resid = allMap.get(curKey);
			// 未收录的表情保持原文
			if (smile_resid == null) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), smile_resid);
			if (bitmap != null) {
				// 缩放为与文字同高的正方形
				int size = (int) tv.getTextSize();
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				MyImageSpan span = new MyImageSpan(context, bitmap);
				spannableString.setSpan(span, startIndex,endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
			}  
		}
		return spannableString;
	}
}
