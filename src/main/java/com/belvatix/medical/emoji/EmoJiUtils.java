package com.belvatix.medical.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.EditText;

import androidx.collection.ArrayMap;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.widget.MyImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lookup tables for emoji placeholders. Each "[name]" text key maps to a drawable id, and all
 * tables are filled once in the static block below.
 */
public class EmoJiUtils {
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();
    public static ArrayMap<String, Integer> emoJiMap = null;
    public static ArrayMap<String, Integer> allMap = null;

    private static final Spannable.Factory factory = Spannable.Factory
            .getInstance();
    public static List<String> smileList = new ArrayList<String>();
    public static List<String> allRes = new ArrayList<String>();


    static {
        emoJiMap = new ArrayMap();
        allMap = new ArrayMap();

        // Every key added here needs a matching smileList entry below. Keys must also fit the
        // pattern in parseEmoJi (ASCII letters, digits or CJK ideographs inside brackets), or they
        // are never matched.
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
        emoJiMap.put("[男医生]", R.drawable.emoji_28);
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


        // This list fixes the order shown in the picker, because ArrayMap iterates by hash rather
        // than insertion order. Keep it in step with emoJiMap.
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


        // allRes and allMap are copies taken after both tables are filled. Entries added to
        // emoJiMap later do not reach allMap, which parseEmoJi reads.
        allRes.addAll(smileList);
        allMap.putAll((Map<String, Integer>) emoJiMap);
    }

    /**
     * The type argument is ignored; every value returns smileList.
     */
    public static List<String> getResList(int type) {
        switch (type) {
            case 0:
                return smileList;
            default:
                return smileList;
        }
    }

    public static List<String> getAllRes() {
        return allRes;
    }

    public static List<String> getXiaoHuaList() {
        return smileList;
    }

    public static ArrayMap<String, Integer> getXiaoHua() {
        return emoJiMap;
    }

    /**
     * The type argument is ignored; every value returns emoJiMap.
     */
    public static ArrayMap<String, Integer> getEmoJiMap(int type) {
        switch (type) {
            case 0:
                return emoJiMap;
            default:
                return emoJiMap;
        }
    }

    /**
     * The text itself is not changed, so copied or sent text keeps the "[name]" placeholders. Each
     * known placeholder is only drawn as an image span sized to the EditText's text.
     */
    public static SpannableString parseEmoJi(Context mActivity, String content, EditText editText) {

        SpannableString spannableString = new SpannableString(content);
        // For "hi[赞][foo][100分]" this matches all three bracket groups, but only keys found in
        // allMap get an image. "[a b]" never matches because spaces are not allowed.
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
        Pattern sinaPatten = Pattern.compile(regex);
        Matcher matcher = sinaPatten.matcher(content);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            Integer resId = allMap.get(key);
            // 非表情的方括号文本保持原样
            if (resId == null) {
                continue;
            }
            // Each match decodes its resource again, so a repeated emoji is decoded once per
            // occurrence.
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), resId);
            if (bitmap != null) {
                // The image is square with its side equal to the text size truncated to whole
                // pixels. For example, a 42.7px text size gives a 42×42 bitmap.
                int mScreen = (int) editText.getTextSize();
                bitmap = Bitmap.createScaledBitmap(bitmap, mScreen, mScreen, true);
                MyImageSpan span = new MyImageSpan(mActivity, bitmap);
                // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the placeholder out
                // of the image span.
                spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

}
