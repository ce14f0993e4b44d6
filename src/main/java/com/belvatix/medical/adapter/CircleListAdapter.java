/*
 * Binds a list of circle posts to ListView rows and picks one of three layouts by how many images
 * a post has: none, one, or a grid of up to nine. getView reuses or inflates a row and its holder,
 * fills in author, time, text and counts, then calls the comment-preview method for that layout,
 * and initHolder3 for the grid. A tap on the comment count or on a preview line posts a Message to
 * the Handler given at construction. A tap on the thumb checkbox sends a request and, on success,
 * updates the post in the shared list and redraws. The list and Handler are kept by reference, so
 * the caller's list is read and changed directly.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CircleListModle;
import com.belvatix.medical.modle.CommentModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CircleListAdapter extends BaseAdapter{

	/**
	 * View type ids returned by getItemViewType. They must stay below getViewTypeCount (4),
	 * because ListView recycles rows per type index.
	 */
	private static int TYPE_NORMAL = 1;
	private static int TYPE_DRAWABLE = 2;
	private static int TYPE_MORE_DRAWABLE = 3;													

	private Activity mActivity;
	private ArrayList<CircleListModle> mList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	/**
	 * Receives the Message objects built by commoentListener: what 0 for the whole post, 1 for a
	 * reply to one preview comment.
	 */
	private Handler aHandler;

	public CircleListAdapter(ArrayList<CircleListModle> list,Handler handler,Activity activity) {

		this.mActivity=activity;
		this.mList=list;
		this.aHandler=handler;
		mImageLoader = ImageLoader.getInstance();
		// mOptions is still null at this point. The options returned here are shared by every
		// displayImage call in the adapter.
		mOptions = ImageUtils.initImageOptionsNotRound(mOptions);	
		
	}

	@Override
	public int getCount() {

		// A null list shows as an empty list instead of failing.
		return mList==null ? 0 : mList.size();
	}

	@Override
	public CircleListModle getItem(int position) {

		// Position is not range-checked; ListView only asks for positions from 0 to getCount()-1.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Position doubles as the id, so ids shift whenever items are inserted or removed ahead of
		// a post.
		return position;
	}


	@Override
	public int getViewTypeCount() {

		// The count is 4 while the ids used are 1 to 3, so every id lies in the 0..3 range that
		// ListView requires.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Image count picks the layout: 0 gives TYPE_NORMAL, 1 gives TYPE_DRAWABLE, 2 or more
		// gives TYPE_MORE_DRAWABLE. A null bitmaps list throws here.
		int size=mList.get(position).getBitmaps().size();
		if(size==0){
			return TYPE_NORMAL;
		}else if(size==1){
			return TYPE_DRAWABLE;
		}else{
			return TYPE_MORE_DRAWABLE;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type=getItemViewType(position);
		View view=null;
		viewHolder holder = null;
		viewHolder2 holder2=null ;
		viewHolder3 holder3=null;
		// ListView only hands back a convertView inflated for the same view type, so the tag can
		// be cast to the holder class that matches type.
		if(convertView!=null){
			view=convertView;
			if(type==TYPE_NORMAL){
				holder = (viewHolder) view.getTag();
			}else if(type==TYPE_DRAWABLE){
				holder2 = (viewHolder2) view.getTag();
			}else if(type==TYPE_MORE_DRAWABLE){
				holder3 = (viewHolder3) view.getTag();
			}
		}else{
			// First use of a row: inflate the layout for this type and keep its holder in the tag,
			// so later reuse skips the findViewById lookups.
			if(type==TYPE_NORMAL){
				view=mActivity.getLayoutInflater().inflate(R.layout.item_circlelist_normal, null);
				holder = new viewHolder(view);
				view.setTag(holder);
			}else if(type==TYPE_DRAWABLE){
				view=mActivity.getLayoutInflater().inflate(R.layout.item_circlelist_drawable, null);
				holder2 = new viewHolder2(view);
				view.setTag(holder2);
			}else if(type==TYPE_MORE_DRAWABLE){
				view=mActivity.getLayoutInflater().inflate(R.layout.item_circlelist_more, null);
				holder3 = new viewHolder3(view);
				view.setTag(holder3);
			}
		}
		CircleListModle item=mList.get(position);
		// This is the server's total, not the size of the preview list, and it alone decides
		// whether the more link shows. For example, 5 shows it and 3 hides it.
		int commoent_count=item.getTotal_commoent();
		if(type==TYPE_NORMAL){
			// The avatar path is relative and gets the server prefix. Post images below are loaded
			// as given, so the bitmaps list must already hold loadable URIs.
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+ item.getIcon(), holder.icon,mOptions);	
			holder.name.setText(item.getName());	
			holder.total_commoent.setText(""+ item.getTotal_commoent());
			holder.time.setText(CommonUtil.formatDuring(item.getTime(),"yyyy-MM-dd HH:mm"));
			holder.content.setText(item.getContent());
			// The one-argument listener reports a tap on the whole post (what 0), with no comment
			// index.
			holder.total_commoent.setOnClickListener(new commoentListener(position));

			// Must run before the more_btn check below, because that check writes more_btn's
			// visibility last.
			setCommonet(holder, item);

			if(commoent_count>3){
				holder.more_btn.setVisibility(View.VISIBLE);
			}else{
				holder.more_btn.setVisibility(View.GONE);
			}
			// Each preview line reports its slot, 0 to 2, so the Handler can tell which comment is
			// being answered.
			holder.c1_txt.setOnClickListener(new commoentListener(position,0));
			holder.c2_txt.setOnClickListener(new commoentListener(position,1));
			holder.c3_txt.setOnClickListener(new commoentListener(position,2));
			holder.total_thumb.setOnClickListener(new thumbListener(position, holder.total_thumb));
			holder.total_thumb.setText("" + item.getThumb_count());
			// A nonzero thumb_id marks the post as already thumbed, including the -1 set locally
			// after a successful thumb.
			holder.total_thumb.setChecked(!(item.getThumb_id()==0));
		}else if(type==TYPE_DRAWABLE){
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+ item.getIcon(), holder2.icon,mOptions);	
			mImageLoader.displayImage(item.getBitmaps().get(0), holder2.img,mOptions);
			holder2.name.setText(item.getName());	
			holder2.total_commoent.setText(""+ item.getTotal_commoent());
			holder2.time.setText(CommonUtil.formatDuring(item.getTime(),"yyyy-MM-dd HH:mm"));
			holder2.content.setText(item.getContent());
			holder2.total_commoent.setOnClickListener(new commoentListener(position));

			setCommonet2(holder2, item);

			if(commoent_count>3){
				holder2.more_btn.setVisibility(View.VISIBLE);
			}else{
				holder2.more_btn.setVisibility(View.GONE);
			}
			holder2.c1_txt.setOnClickListener(new commoentListener(position,0));
			holder2.c2_txt.setOnClickListener(new commoentListener(position,1));
			holder2.c3_txt.setOnClickListener(new commoentListener(position,2));
			holder2.total_thumb.setOnClickListener(new thumbListener(position, holder2.total_thumb));
			holder2.total_thumb.setText("" + item.getThumb_count());
			holder2.total_thumb.setChecked(!(item.getThumb_id()==0));
			// In this layout the box is also disabled once thumbed, so later taps no longer reach
			// thumbListener.
			holder2.total_thumb.setEnabled(item.getThumb_id()==0);
		}else if(type==TYPE_MORE_DRAWABLE){
			mImageLoader.displayImage(NetRestClient.IMAGE_URL+ item.getIcon(), holder3.icon,mOptions);	
			holder3.name.setText(item.getName());	
			holder3.total_commoent.setText(""+ item.getTotal_commoent());
			holder3.time.setText(CommonUtil.formatDuring(item.getTime(),"yyyy-MM-dd HH:mm"));
			holder3.content.setText(item.getContent());
			holder3.total_commoent.setOnClickListener(new commoentListener(position));
			// The first image goes into img inside initHolder3, not in a separate call as in the
			// one-image layout.
			initHolder3(holder3, item);
			setCommonet3(holder3, item);

			if(commoent_count>3){
				holder3.more_btn.setVisibility(View.VISIBLE);
			}else{
				holder3.more_btn.setVisibility(View.GONE);
			}
			holder3.c1_txt.setOnClickListener(new commoentListener(position,0));
			holder3.c2_txt.setOnClickListener(new commoentListener(position,1));
			holder3.c3_txt.setOnClickListener(new commoentListener(position,2));
			holder3.total_thumb.setOnClickListener(new thumbListener(position, holder3.total_thumb));
			holder3.total_thumb.setText("" + item.getThumb_count());
			holder3.total_thumb.setChecked(!(item.getThumb_id()==0));
		}

		return view;
	}

	/**
	 * Builds up to three preview lines from item.getCommoents(). Each line is the commenter's
	 * name; for types other than 1 it then adds a two-character separator and the replied-to name;
	 * then a colon and the text. Both names are coloured. Entries past the third are formatted but
	 * placed in no slot.
	 */
	private void setCommonet(viewHolder holder,CircleListModle item){
		// Hidden first, so a recycled row with no comments does not keep another post's previews.
		// It is shown again when the first comment is placed.
		holder.pinglun_layout.setVisibility(View.GONE);
		ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#389fe3"));
		for(int i=0;i<item.getCommoents().size();i++){
			CommentModle commoent=item.getCommoents().get(i);
			String content=commoent.getComment_content();
			// The name length drives both span offsets. For example, replyname "Ann" and
			// reply2name "Bo" colour 0-3 and then 5-7, skipping the two separator characters.
			int nameLength=commoent.getReplyname().length();		
			String end=1==commoent.getComment_type()
					? commoent.getReplyname()+":"+content
							:commoent.getReplyname()+"回复"+commoent.getReply2name()+":"+content;
			SpannableString spannableString=new SpannableString(end);
			spannableString.setSpan(foregroundColorSpan, 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(1!=commoent.getComment_type()){			
				ForegroundColorSpan span35=new ForegroundColorSpan(Color.parseColor("#389fe3"));
				spannableString.setSpan(span35, nameLength+2, nameLength+2+commoent.getReply2name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Each slot hides the slots after it, and a later slot shows itself. After the loop,
			// c2 and c3 are visible only if a second and a third comment exist.
			if(i==0){
				holder.c1_txt.setText(spannableString);
				holder.pinglun_layout.setVisibility(View.VISIBLE);
				holder.c2_txt.setVisibility(View.GONE);
				holder.c3_txt.setVisibility(View.GONE);
			}else if(i==1){
				holder.c2_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.VISIBLE);
				holder.c3_txt.setVisibility(View.GONE);

			}else if(i==2){
				holder.c3_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.VISIBLE);
				holder.c3_txt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same formatting as setCommonet, for the one-image layout. It also sets more_btn per slot,
	 * but getView overwrites that right after, using the total count.
	 */
	private void setCommonet2(viewHolder2 holder,CircleListModle item){
		holder.pinglun_layout.setVisibility(View.GONE);
		ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#389fe3"));
		for(int i=0;i<item.getCommoents().size();i++){
			CommentModle commoent=item.getCommoents().get(i);
			String content=commoent.getComment_content();
			int nameLength=commoent.getReplyname().length();		
			String end=commoent.getComment_type()==1
					?commoent.getReplyname()+":"+content
							:commoent.getReplyname()+"回复"+commoent.getReply2name()+":"+content;
			SpannableString spannableString=new SpannableString(end);
			spannableString.setSpan(foregroundColorSpan, 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(1!=commoent.getComment_type()){
				ForegroundColorSpan span35=new ForegroundColorSpan(Color.parseColor("#389fe3"));
				spannableString.setSpan(span35, nameLength+2, nameLength+2+commoent.getReply2name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(i==0){	
				holder.pinglun_layout.setVisibility(View.VISIBLE);
				holder.c1_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.GONE);
				holder.c3_txt.setVisibility(View.GONE);
				holder.more_btn.setVisibility(View.GONE);
			}else if(i==1){
				holder.c2_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.VISIBLE);
				holder.c3_txt.setVisibility(View.GONE);
				holder.more_btn.setVisibility(View.GONE);
			}else if(i==2){
				holder.c3_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.VISIBLE);
				holder.c3_txt.setVisibility(View.VISIBLE);
				holder.more_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same as setCommonet2, for the grid layout.
	 */
	private void setCommonet3(viewHolder3 holder,CircleListModle item){
		holder.pinglun_layout.setVisibility(View.GONE);
		ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#389fe3"));
		for(int i=0;i<item.getCommoents().size();i++){
			CommentModle commoent=item.getCommoents().get(i);
			String content=commoent.getComment_content();
			int nameLength=commoent.getReplyname().length();		
			String end=1==commoent.getComment_type()
					? commoent.getReplyname()+":"+content
							:commoent.getReplyname()+"回复"+commoent.getReply2name()+":"+content;
			SpannableString spannableString=new SpannableString(end);
			spannableString.setSpan(foregroundColorSpan, 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(1!=commoent.getComment_type()){
				ForegroundColorSpan span35=new ForegroundColorSpan(Color.parseColor("#389fe3"));
				spannableString.setSpan(span35, nameLength+2, nameLength+2+commoent.getReply2name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(i==0){		
				holder.pinglun_layout.setVisibility(View.VISIBLE);
				holder.c1_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.GONE);
				holder.c3_txt.setVisibility(View.GONE);
				holder.more_btn.setVisibility(View.GONE);
			}else if(i==1){
				holder.c2_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.VISIBLE);
				holder.c3_txt.setVisibility(View.GONE);
				holder.more_btn.setVisibility(View.GONE);
			}else if(i==2){
				holder.c3_txt.setText(spannableString);
				holder.c2_txt.setVisibility(View.VISIBLE);
				holder.c3_txt.setVisibility(View.VISIBLE);
				holder.more_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lays images out in a 3x3 grid: img to img3 in the first row, img4 to img6 in layout2, and
	 * img7 to img9 in layout3. Each index writes the visibility of rows and cells up to itself, so
	 * the state left by the last index wins. Images past the ninth are skipped.
	 */
	private void initHolder3(viewHolder3 holder,CircleListModle item){

		List<String> list=item.getBitmaps();

		for(int i=0;i<list.size();i++){
			switch (i) {
			case 0:
				// These resets matter for recycled rows, which may still show the rows and cells
				// of an earlier grid post with more images.
				holder.layout2.setVisibility(View.GONE);
				holder.layout3.setVisibility(View.GONE);
				mImageLoader.displayImage(list.get(i), holder.img,mOptions);
				break;
			case 1:
				holder.layout2.setVisibility(View.GONE);
				holder.layout3.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the empty cell's space in the row. With two
				// images, img3 stays invisible and both lower rows stay gone.
				holder.img3.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img2,mOptions);
				break;
			case 2:
				holder.layout2.setVisibility(View.GONE);
				holder.layout3.setVisibility(View.GONE);
				holder.img3.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img3,mOptions);
				break;
			case 3:
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.GONE);
				holder.img4.setVisibility(View.VISIBLE);
				// Example: with 5 images the last step is index 4, which leaves layout2 shown with
				// img4 and img5 visible, img6 invisible, and layout3 gone.
				holder.img5.setVisibility(View.INVISIBLE);
				holder.img6.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img4,mOptions);
				break;
			case 4:
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.GONE);
				holder.img4.setVisibility(View.VISIBLE);
				holder.img5.setVisibility(View.VISIBLE);
				holder.img6.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img5,mOptions);
				break;
			case 5:
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.GONE);
				// This case does not touch img4; it relies on index 3 having run earlier in the
				// same loop.
				holder.img5.setVisibility(View.VISIBLE);
				holder.img6.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img6,mOptions);
				break;
			case 6:
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.VISIBLE);
				holder.img7.setVisibility(View.VISIBLE);
				holder.img8.setVisibility(View.INVISIBLE);
				holder.img9.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img7,mOptions);
				break;
			case 7:
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.VISIBLE);
				holder.img8.setVisibility(View.VISIBLE);
				holder.img9.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img8,mOptions);
				break;
			case 8:
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout3.setVisibility(View.VISIBLE);
				holder.img9.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(list.get(i), holder.img9,mOptions);
				break;
			}
		}
	}

	/**
	 * Holds the views of the no-image row, looked up once when the row is inflated.
	 */
	private class viewHolder{
		private CircleImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private TextView c1_txt;
		private TextView c2_txt;
		private TextView c3_txt;
		private TextView more_btn;
		private LinearLayout pinglun_layout;

		public viewHolder(View view){
			icon=(CircleImageView) view.findViewById(R.id.item_circle_icon);
			content = (TextView) view.findViewById(R.id.item_circle_content);
			name=(TextView) view.findViewById(R.id.item_circle_name);
			time=(TextView) view.findViewById(R.id.item_ciclelist_createtime);
			total_commoent=(TextView) view.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb=(CheckBox) view.findViewById(R.id.item_ciclelist_thumb);
			c1_txt=(TextView) view.findViewById(R.id.pinglun_text_1);
			c2_txt=(TextView) view.findViewById(R.id.pinglun_text_2);
			c3_txt=(TextView) view.findViewById(R.id.pinglun_text_3);
			more_btn=(TextView) view.findViewById(R.id.pinglun_text_more);
			pinglun_layout=(LinearLayout) view.findViewById(R.id.pinglun_layout);
		}
	}

	/**
	 * The same views as viewHolder, plus the single image view.
	 */
	private class viewHolder2{
		private CircleImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private TextView c1_txt;
		private TextView c2_txt;
		private TextView c3_txt;
		private TextView more_btn;
		private LinearLayout pinglun_layout;
		private ImageView img;

		public viewHolder2(View view){
			icon=(CircleImageView) view.findViewById(R.id.item_circle_icon);
			name=(TextView) view.findViewById(R.id.item_circle_name);
			time=(TextView) view.findViewById(R.id.item_ciclelist_createtime);
			content = (TextView) view.findViewById(R.id.item_circle_content);
			total_commoent=(TextView) view.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb=(CheckBox) view.findViewById(R.id.item_ciclelist_thumb);
			c1_txt=(TextView) view.findViewById(R.id.pinglun_text_1);
			c2_txt=(TextView) view.findViewById(R.id.pinglun_text_2);
			c3_txt=(TextView) view.findViewById(R.id.pinglun_text_3);
			more_btn=(TextView) view.findViewById(R.id.pinglun_text_more);
			pinglun_layout=(LinearLayout) view.findViewById(R.id.pinglun_layout);
			img=(ImageView) view.findViewById(R.id.item_ciclelist_drawable);
		}
	}

	/**
	 * Adds the nine grid cells and the two lower row containers. The first row has no container
	 * field, because it is never hidden.
	 */
	private class viewHolder3{
		private CircleImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView total_commoent;
		private CheckBox total_thumb;
		private TextView c1_txt;
		private TextView c2_txt;
		private TextView c3_txt;
		private TextView more_btn;
		private LinearLayout pinglun_layout;

		private ImageView img;
		private ImageView img2;
		private ImageView img3;
		private ImageView img4;
		private ImageView img5;
		private ImageView img6;
		private ImageView img7;
		private ImageView img8;
		private ImageView img9;
		private LinearLayout layout2;
		private LinearLayout layout3;
		public viewHolder3(View view){
			icon=(CircleImageView) view.findViewById(R.id.item_circle_icon);
			name=(TextView) view.findViewById(R.id.item_circle_name);
			content = (TextView) view.findViewById(R.id.item_circle_content);
			time=(TextView) view.findViewById(R.id.item_ciclelist_createtime);
			total_commoent=(TextView) view.findViewById(R.id.item_ciclelist_pinglun);
			total_thumb=(CheckBox) view.findViewById(R.id.item_ciclelist_thumb);
			c1_txt=(TextView) view.findViewById(R.id.pinglun_text_1);
			c2_txt=(TextView) view.findViewById(R.id.pinglun_text_2);
			c3_txt=(TextView) view.findViewById(R.id.pinglun_text_3);
			more_btn=(TextView) view.findViewById(R.id.pinglun_text_more);
			pinglun_layout=(LinearLayout) view.findViewById(R.id.pinglun_layout);

			img=(ImageView) view.findViewById(R.id.item_ciclelist_drawable);
			img2=(ImageView) view.findViewById(R.id.item_ciclelist_drawable2);
			img3=(ImageView) view.findViewById(R.id.item_ciclelist_drawable3);
			img4=(ImageView) view.findViewById(R.id.item_ciclelist_drawable4);
			img5=(ImageView) view.findViewById(R.id.item_ciclelist_drawable5);
			img6=(ImageView) view.findViewById(R.id.item_ciclelist_drawable6);
			img7=(ImageView) view.findViewById(R.id.item_ciclelist_drawable7);
			img8=(ImageView) view.findViewById(R.id.item_ciclelist_drawable8);
			img9=(ImageView) view.findViewById(R.id.item_ciclelist_drawable9);

			layout2=(LinearLayout) view.findViewById(R.id.item_ciclelist_imglayout2);
			layout3=(LinearLayout) view.findViewById(R.id.item_ciclelist_imglayout3);
		}
	}		

	/**
	 * Turns a tap into a Message for aHandler that carries the post position and, for a preview
	 * line, the comment slot.
	 */
	class commoentListener implements OnClickListener{

		int pos;
		int commonet_pos;
		/**
		 * Stays false with the one-argument constructor, so commonet_pos is left out of the bundle
		 * and what is 0.
		 */
		boolean isReply=false;

		public commoentListener(int _pos) {
			pos=_pos;
		}		
		public commoentListener(int _pos,int commonet_position) {
			pos=_pos;
			commonet_pos=commonet_position;
			isReply=true;
		}
		@Override
		public void onClick(View v) {

			Bundle bundle=new Bundle();
			bundle.putInt("position", pos);
			if(isReply){
				bundle.putInt("commonet_pos", commonet_pos);
			}
			bundle.putBoolean("isReply", isReply);
			Message msg=Message.obtain();
			msg.setData(bundle);
			// what is 1 for a reply to a comment slot and 0 for a comment on the post itself.
			msg.what=true==isReply ? 1:0;
			aHandler.sendMessage(msg);
		}
	}		

	/**
	 * Sends a thumb for the post at pos. box is the row's checkbox, kept so that a tap on an
	 * already-thumbed post can re-check it.
	 */
	class thumbListener implements OnClickListener{
		int pos;
		CheckBox box;
		public thumbListener(int position,CheckBox v) {
			pos=position;
			box=v;
		}
		@Override											
		public void onClick(View v) {

			// A CheckBox toggles itself before its click listener runs, so a tap on a thumbed post
			// unchecks it; setting it back to checked undoes that.
			if(mList.get(pos).getThumb_id()!=0){
				box.setChecked(true);
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(mActivity, "您已经点过赞了", 0).show();
				return;
			}
			RequestParams params=new RequestParams();
			// The request sends the post's own id, not its list position.
			params.put("posts_id", mList.get(pos).getId());

			// The callback runs when the response arrives and updates whatever post is at index
			// pos at that moment.
			NetRestClient.post(mActivity, NetRestClient.interface_circleposts_thumb, params, new MyLoadHttpResponseHendler(mActivity){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					super.onSuccess(statusCode, headers, response);
					System.out.println(response.toString());

					if(CommonUtil.isSuccess(mActivity, response)){
						Toast.makeText(mActivity, "点赞成功", 0).show();
						CircleListModle modle=mList.get(pos);
						modle.setThumb_count(modle.getThumb_count()+1);
						// -1 only serves as a nonzero marker: the next tap is refused, and the
						// redraw shows the box checked without needing the server's thumb id.
						modle.setThumb_id(-1);
						mList.set(pos, modle);
						// Redraws the rows, so getView shows the raised count and checked state
						// from the model.
						notifyDataSetChanged();
					}
				}
			});
		}	
	}		
}
