/*
 * Fills a JazzyViewPager with eight detail pages, one per number held in a CalculationBean, in the
 * order life, talent, birthday, zodiac, restricting, missing, zero and nature. instantiateItem
 * inflates each page, and setupTitleTV gives it its title. The page then shows a loading text
 * while getInfo starts one NumabRequest call for that position. A NumabListener callback writes
 * the reply into that text view through setTVInfo. The missing-number page is the exception: it
 * chains one request per entry of missArray and renders only once every entry has a description.
 * The page position is the shared key across chs, ens and the three switches, so their cases must
 * stay aligned.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.bean.NumerBean;
import com.velritor.shenshu.request.NumabRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.JazzyViewPager;
import com.velritor.shenshu.views.OutlineContainer;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class CalculationResultDetailAdapter extends PagerAdapter {

	CalculationBean calculation ;
	/**
	 * Missing numbers parsed from getNullNum, keyed by their place in the 、-separated list; empty
	 * pieces are not stored, so an empty getNullNum yields an empty array.
	 */
	SparseArray<NumerBean> missArray ;
	/****************************** 汉字*******************************/
	private int[] chs = {R.drawable.img_ch_life , R.drawable.img_ch_talent , R.drawable.img_ch_birthday , R.drawable.img_ch_zodiac , R.drawable.img_ch_restricting , 
							R.drawable.img_ch_miss ,R.drawable.img_ch_zero , R.drawable.img_ch_nature };
	/**
	 * Parallel to chs: index i of both arrays is the drawable pair for page i, and chs.length sets
	 * getCount.
	 */
	private int[] ens = {R.drawable.img_en_life , R.drawable.img_en_talent , R.drawable.img_en_birthday , R.drawable.img_en_zodiac , R.drawable.img_en_restricting , 
							R.drawable.img_en_miss ,R.drawable.img_en_zero , R.drawable.img_en_nature };
	
	/**
	 * Kept so each inflated page can be registered by position and found again in destroyItem.
	 */
	private JazzyViewPager mJazzy ;

	private Context context ;

	
	
	public CalculationResultDetailAdapter(Context context , JazzyViewPager mJazzy , CalculationBean calculation) {
		super();
		this.context = context;
		this.mJazzy = mJazzy;
		this.calculation = calculation ;
		
		// For example "4、7" gives ids "4" and "7" at keys 0 and 1; each NumerBean starts with no
		// title or description, which isFull relies on.
		String[] misses = calculation.getNullNum().split("、") ;
		missArray = new SparseArray<NumerBean>() ;
		for (int i = 0; i < misses.length; i++) {
			NumerBean bean = new NumerBean() ;
			bean.id = misses[i] ;
			if (!TextUtils.isEmpty(misses[i])) {
				missArray.put(i, bean) ;
			}
		}
		
	}
	
	/**
	 * Images and title are set from the position at once, while the body starts as a red loading
	 * text that the request callback overwrites later.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.include_vb_item_2, null);
		ImageView  ch = (ImageView) view.findViewById(R.id.ch_imageview) ;
		ImageView  en = (ImageView) view.findViewById(R.id.en_imageview) ;
		ch.setImageResource(chs[position]) ;
		en.setImageResource(ens[position]) ;
		
		TextView titleTV = (TextView) view.findViewById(R.id.title_textview) ;
		setupTitleTV(titleTV , position) ;
		
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout) ;
		// Clears whatever the layout file puts in the content area, so only the text view added
		// below and, on the zodiac page, the callback's extra rows are shown.
		contentLayout.removeAllViews() ;
		TextView tv = new TextView(context) ;
		tv.setTextSize(18.0f) ;
		tv.setTextColor(context.getResources().getColor(R.color.text_red)) ;
		tv.setBackgroundColor(Color.TRANSPARENT) ;
		tv.setText("loading...") ;
		// getInfo only starts the request; the reply arrives later through NumabListener, which
		// holds tv directly instead of looking it up again.
		getInfo(tv , position , contentLayout) ;
		contentLayout.addView(tv) ;
		
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// This registration is what destroyItem looks up by position.
		mJazzy.setObjectForPosition(view, position);
		return view;
		
	}

	/**
	 * Shows the raw number for each position; the missing page shows 无 when missArray is empty,
	 * otherwise the whole getNullNum text such as "4、7".
	 */
	private void setupTitleTV(TextView titleTV , int index) {
		switch(index){
		
		case 0 :
			titleTV.setText(calculation.getLifeNum()+"") ;
			break ;
		case 1 :
			titleTV.setText(calculation.getTalentNum() +"") ;
			break ;
		case 2 :
			titleTV.setText(calculation.getBirthNum() +"") ;
			break ;
		case 3 :
			titleTV.setText(calculation.getZodiacNum() +"") ;
			break ;
		case 4 :
			titleTV.setText(calculation.getRestrictingNum() +"") ;
			break ;
		case 5 :
			if (missArray.size() == 0) {
				titleTV.setText("无") ;
			}else{
				
				titleTV.setText(calculation.getNullNum() +"") ;
			}
			break ;
		case 6 :
			titleTV.setText(calculation.getZeroNum() +"") ;
			break ;
		case 7 :
			titleTV.setText(calculation.getNatureNum() +"") ;
			break ;
		
		}
	}

	/**
	 * Chooses the NumabRequest method by position; only the zodiac listener gets contentLayout,
	 * and only the missing page uses the indexed listener.
	 */
	private void getInfo(TextView tv , int position ,LinearLayout contentLayout) {
		
		switch(position){
		
		case 0 :
			NumabRequest.getLifePathNum(calculation.getLifeNum()+"", new NumabListener(tv , position)) ;
			break ;
		case 1 :
			NumabRequest.getTalentNum(calculation.getTalentNum(), new NumabListener(tv ,position)) ;
			break ;
		case 2 :
			// The birthday key joins the two day digits as text: day1 0 with day2 5 sends "5",
			// day1 1 with day2 5 sends "15", so no leading zero is sent.
			if (calculation.day1 == 0) {
				NumabRequest.getBorndayNum(calculation.day2+"", new NumabListener(tv , position)) ;
			}else{
				NumabRequest.getBorndayNum(calculation.day1+""+calculation.day2, new NumabListener(tv , position)) ;
			}
			break ;
		case 3 :
			NumabRequest.getZodiacNum(calculation.getZodiacNum(), new NumabListener(tv , position ,contentLayout)) ;
			break ;
		case 4 :
			NumabRequest.getRestrictingNum(calculation.getRestrictingNum() , new NumabListener(tv , position)) ;
			break ;
		case 5 :
			// Starts the chain at entry 0; with no missing numbers it asks for "10" instead, and
			// the listener shows that single reply because missArray is empty.
			if (missArray != null && missArray.size() != 0) {
				NumabRequest.getMissingNum(missArray.get(0).id , new NumabListener(tv , position , 0)) ;
			}else{
				NumabRequest.getMissingNum("10", new NumabListener(tv , position , 0)) ;
			}
			break ;
		case 6 :
			// Zero and nature pages always send the key "0"; the counts they display come from
			// calculation in setTVInfo.
			NumabRequest.getZeroNum("0", new NumabListener(tv , position)) ;
			break ;
		case 7 :
			NumabRequest.getNatureNum("0", new NumabListener(tv , position)) ;
			break ;
		
		}
	}

	/**
	 * Callback for one request, holding the page's text view and position; the constructor used
	 * decides whether the reply is shown at once or feeds the missing-number chain.
	 */
	class NumabListener implements RequestListener{
		
		TextView tv ;
		int position ;
		// index of the missing number being fetched; -1 for a single request
		int index = -1 ;
		/**
		 * Set only for the zodiac page, where setTVInfo appends extra rows; null for every other
		 * listener.
		 */
		LinearLayout contentLayout ;

		private NumabListener(TextView tv , int position){
			this.tv = tv ;
			this.position = position ;
		}
		
		private NumabListener(TextView tv , int position ,int index){
			this.tv = tv ;
			this.index = index ;
			this.position = position ;
		}
		
		private NumabListener(TextView tv , int position ,LinearLayout contentLayout) {
			this.tv = tv ;
			this.position = position ;
			this.contentLayout = contentLayout ;
		}

		@Override
		public void requestSuccess(JSONObject json) {
			// An empty err field marks success; otherwise the server message is shown as a toast
			// and the loading text stays.
			if (TextUtils.isEmpty(json.optString("err"))) {
				if (index == -1) {
					JSONObject obj = json.optJSONObject("obj") ;
					setTVInfo(tv , obj , position ,contentLayout) ;
				}else{
					
					L.e("missArray : " + position +" | " +json+"") ;
					// Reached by the "10" fallback request: the single reply is shown as is, since
					// there are no entries to fill.
					if (missArray.size() == 0) {
						
						tv.setText("") ;
						StringBuffer sb = new StringBuffer() ;

						sb.append("\n") ;
						sb.append(json.optJSONObject("obj").optString("title") + "\n") ;

						sb.append("\n") ;

						sb.append(json.optJSONObject("obj").optString("description").replaceAll("\t", "        ") + "\n") ;

						sb.append("\n") ;
						tv.setText(sb) ;
						
					}else{
						
					// Stores the reply on the entry this listener was created for, so each step of
					// the chain fills exactly one NumerBean.
					missArray.get(index).title = json.optJSONObject("obj").optString("title") ;
					missArray.get(index).description = json.optJSONObject("obj").optString("description") ;
					
					// Chains the next request with a new listener carrying index+1. For "4、7", the
					// reply for "4" fills key 0, isFull is still false, so "7" is requested; its
					// reply makes isFull true and triggers rendering.
					if (!isFull()) {
						index += 1 ;
						NumabRequest.getMissingNum(missArray.get(index).id , new NumabListener(tv , position , index)) ;
					}else{
						tv.setText("") ;
						StringBuffer sb = new StringBuffer() ;
						sb.append("你的空缺数是"+calculation.getNullNum()+"。含义如下：\n") ;
						sb.append("\n") ;

						// Entries are rendered in key order, each title followed by its
						// description, with tabs widened to eight spaces as on the other pages.
						for (int i = 0; i < missArray.size() ; i++) {
							sb.append(missArray.get(i).title +"\n") ;
							sb.append("\n") ;
							sb.append(missArray.get(i).description.replaceAll("\t", "        ") +"\n") ;
							sb.append("\n") ;
						}
						tv.setText(sb) ;
					}
					}
					
				}
			}else{
				SSUtils.showToast(json.optString("err")) ;
			}
			
		}

		@Override
		public void requestError(VolleyError e) {
			// A network failure only shows a toast; the page keeps its loading text.
			SSUtils.showToast("加载失败，请检查网络") ;
		}
	
	}
	
	/**
	 * Builds the body text for every page except the missing page, combining numbers read from
	 * calculation with the role, title, id and description fields of the reply object.
	 */
	private void setTVInfo(TextView tv , JSONObject obj , int position , LinearLayout contentLayout) {
		StringBuffer sb = new StringBuffer() ;
		switch(position){
		
		case 0 :
			sb.append("你的命数是" + calculation.getLifeNum() + "。命数是数字命理的第一核心数字，是我们生日计算中最重要的一个数字，它相当于一个人的灵魂。") ;
			// Master numbers add an explanatory paragraph and an extra heading line naming the
			// life number.
			if (calculation.isExcellenceNum()) {
				sb.append("你的命数是卓越数（11、22、33、44），这是一类肩负着特殊使命的人。"
						+ "卓越数也叫大师数，命数带有双重力量，也同时要承担双重需要。卓越数的人要比单数命数的人经历更多的纠结矛盾，"
						+ "甚至要在磨难中历练。") ;
			}
			sb.append("命数"+ calculation.getLifeNum() + "的含义如下：\n") ;

			sb.append("\n") ;
			if (calculation.isExcellenceNum()) {
				sb.append("命数 " + calculation.getLifeNum() + "\n") ;
			}
			sb.append(obj.optString("role") + "\n") ;
			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;
			tv.setText(sb) ;
			break ;
		case 1 :
			sb.append("你的天赋数是" + calculation.getTalentNum() + "。") ;
			// For master numbers the pair label uses getExcellenceNum, otherwise getLifeNum; for
			// example talent 3 with life 5 reads 3/5.
			if (calculation.isExcellenceNum()) {
				sb.append("卓越命数" + calculation.getExcellenceNum() +"的天赋数组合为" + calculation.getTalentNum() + "/" + calculation.getExcellenceNum() + "的含义如下：\n") ;
			}else{
				sb.append("命数" + calculation.getLifeNum() + "的天赋数组合" + calculation.getTalentNum() + "/" + calculation.getLifeNum() + "含义如下：\n") ;
			}
			sb.append("\n") ;
			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;
			tv.setText(sb) ;
			break ;
		case 2 :
			sb.append("你的生日数是" + calculation.getBirthNum() + "。") ;
			sb.append(obj.optString("title") + "。") ;
			sb.append("含义如下：\n") ;
			
			sb.append("\n") ;
			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;
			tv.setText(sb) ;
			break ;
		case 3 :
			// Zodiac and restricting pages print the id returned in the reply rather than the
			// number computed locally.
			tv.setText("") ;
			sb.append("你的星座数是" + obj.optString("id") + "。含义如下：\n") ;
			
			sb.append("\n") ;
			sb.append(obj.optString("title") + "\n") ;

			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;

			sb.append("\n") ;
			sb.append("\n") ;
			tv.setText(sb) ;
			
			// These rows are added to contentLayout after tv, so they appear below the reply text.
			TextView noteTV = new TextView(context) ;
			noteTV.setText("各个星座每年的时间略有差别，如果你的生日在交界期附近，请下载我们的专业星座 App，绘制精准的个人专属星盘进行测算。\n") ;
			noteTV.setTextColor(context.getResources().getColor(R.color.text_red)) ;
			contentLayout.addView(noteTV);

			TextView zodiacAppTV = new TextView(context) ;
			zodiacAppTV.setText("·轻松玩星座，点我下载【真星座】\n") ;
			zodiacAppTV.setTextColor(context.getResources().getColor(R.color.text_red)) ;
			zodiacAppTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each row opens its web page through an ACTION_VIEW intent started from the
					// adapter's context.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example/app/xingzuo/"));
					context.startActivity(intent);
					
				}
			}) ;
			contentLayout.addView(zodiacAppTV);

			TextView chartAppTV = new TextView(context) ;
			chartAppTV.setText("·专业画星盘，点我下载【星盘大师】\n") ;
			chartAppTV.setTextColor(context.getResources().getColor(R.color.text_red)) ;
			chartAppTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example/app/xingpan/"));
					context.startActivity(intent);
					
				}
			}) ;
			contentLayout.addView(chartAppTV);

			break ;
		case 4 :
			
			sb.append("你的限制数是" + obj.optString("id") + "。含义如下：\n") ;
			
			sb.append("\n") ;
			
			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;
			tv.setText(sb) ;
			break ;
		case 6 :
			sb.append("你的神数命盘中有" + calculation.getZeroNum() + "个零。\n") ;
			
			sb.append("\n") ;
			
			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;
			tv.setText(sb) ;
			break ;
		case 7 :
			sb.append("你的先天数是" + calculation.getNatureNum() + "。\n") ;
			
			sb.append("\n") ;
			
			sb.append(obj.optString("description").replaceAll("\t", "        ")) ;
			tv.setText(sb) ;
			break ;
		
		}
		
	}
	

	/**
	 * True only when every entry from key 0 to size-1 has a non-empty description; an empty
	 * missArray counts as full.
	 */
	private boolean isFull() {
		
		boolean full = true ;
		for (int i = 0; i < missArray.size() ; i++) {
			if (TextUtils.isEmpty(missArray.get(i).description)) {
				
				full = false ;
				break ;
			}
		}
		return full ;
	}

	/**
	 * Removes the view registered for this position in instantiateItem rather than using the obj
	 * argument.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView(mJazzy.findViewFromObject(position));
	}

	@Override
	public int getCount() {
		return chs.length;
	}

	/**
	 * When the view is an OutlineContainer, its first child is compared with the page object;
	 * otherwise the view itself is compared.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

}
