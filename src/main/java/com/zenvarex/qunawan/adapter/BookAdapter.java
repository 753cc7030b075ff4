/*
 * Lists BookVO ticket policies. Each row shows a name, a price, an optional original price, a book
 * button and a collapsible info panel. Tapping a row's content area hides the panel opened before,
 * then shows and animates this row's panel. It also records the row's position in openPosition, so
 * getView keeps only that row expanded as views are recycled. The book button carries its row
 * position as tag and uses the shared listener set through setListener.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BookVO;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends BaseAdapter{
	private String filePath = Constants.KEY_ICON_PATH;
	private Context myContext = null;
	private List<BookVO> mListSource = null;
	/**
	 * Shared across all rows: oldClickLayout lets a click collapse the last opened panel directly,
	 * and openPosition lets getView restore the expanded state on rebinding. -1 means no row is
	 * open.
	 */
	private LinearLayout oldClickLayout = null;
	private int openPosition = -1;
	private View.OnClickListener listener;
	private LazyImageLoader  mLazyImageLoader;

	public BookAdapter(Context context , ListView listView){
		myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}
	
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	public void setDataSource(ArrayList<BookVO> list){
		// A null list is ignored and the previous source is kept.
		if(list!= null){
			mListSource = list;
		}
	}

	@Override
	public int getCount() {
		return (mListSource == null ? 0 : mListSource.size());
	}
	
	@Override
	public Object getItem(int position) {
		return (mListSource == null || position < 0 || position >= mListSource.size() ? null : mListSource.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// With no source getCount returns 0, so this lookup is only reached when a list is set.
		BookVO row = mListSource.get(position);
		View rowView = view;
		if (rowView == null) {
			rowView = (LinearLayout) View.inflate(myContext, R.layout.book_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		//政策名
		FrameLayout layoutOriginPrice = holder.getLayoutOriginPrice();
		TextView policyName = holder.getPolicyName();
		policyName.setText(row.getPolicyName());

		//现价
		TextView price = holder.getPrice();
		price.setText("￥" + row.getPrice());

		//原价
		TextView originPrice = holder.getOriginPrice();
		// The original-price block is hidden when that value is null or empty, and shown with a
		// yen prefix otherwise.
		if(!CString.isNullOrEmpty(row.getOriginPrice())){
			layoutOriginPrice.setVisibility(View.VISIBLE);
			originPrice.setText("￥" + row.getOriginPrice());
		}else{
			layoutOriginPrice.setVisibility(View.GONE);
		}
		
		Button btnBook = (Button) holder.getBtnBook();
		// The position is set again on every bind, so a recycled button always reports its current
		// row to the shared listener.
		btnBook.setTag(position);
		btnBook.setOnClickListener(listener);
		
		LinearLayout layoutContent = holder.getLayoutContent();
		final int clickPosition = position;
		// Visibility is set both ways because views are recycled; otherwise an expanded panel
		// could reappear on another row. Rebinding the open row also points oldClickLayout at its
		// current panel view.
		if (position == openPosition) {
			holder.getLayoutInfo().setVisibility(View.VISIBLE);
			oldClickLayout = holder.getLayoutInfo();
		} else {
			holder.getLayoutInfo().setVisibility(View.GONE);
		}
		final ViewHolder holder1 = holder;
		layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previously opened panel is closed before this one opens. Tapping the row
				// that is already open just replays the animation; it does not collapse the panel.
				if(oldClickLayout != null)
					oldClickLayout.setVisibility(View.GONE);
				//动画处理
				LinearLayout layoutInfo = holder1.getLayoutInfo();
				layoutInfo.setVisibility(View.VISIBLE);
				layoutInfo.startAnimation(Tools.getAnimTopToButtom()[0]);
				oldClickLayout = layoutInfo;
				openPosition = clickPosition;
			}
		});
		//取票信息
		TextView getTicketIntro = holder.getGetTicketIntro();
		getTicketIntro.setText("取票信息：" + row.getGetTicketIntro());
		
		TextView ticketIntro = holder.getTicketIntro();
		ticketIntro.setText(row.getTicketIntro());
		
		return rowView;
	}

	public class ViewHolder {
		private View baseView = null;
		private FrameLayout layoutOriginPrice;
		private TextView policyName;
		private TextView price;
		private TextView originPrice;
		private TextView btnBook; //预约按钮
		private TextView getTicketIntro;
		private LinearLayout layoutInfo;
		private LinearLayout layoutContent;
		private TextView ticketIntro;
		
		public ViewHolder(View v){
			baseView = v;
		}
		
		/**
		 * Like the other getters, it looks up the view once and returns the stored reference after
		 * that.
		 */
		public FrameLayout getLayoutOriginPrice(){
			if (layoutOriginPrice == null)
				layoutOriginPrice = (FrameLayout)baseView.findViewById(R.id.layoutOriginPrice);
			return layoutOriginPrice;
		}
		
		public TextView getPolicyName(){
			if (policyName == null)
				policyName = (TextView)baseView.findViewById(R.id.policyName);
			return policyName;
		}
		
		public TextView getPrice(){
			if (price == null)
				price = (TextView)baseView.findViewById(R.id.price);
			return price;
		}
		
		public TextView getOriginPrice(){
			if (originPrice == null)
				originPrice = (TextView)baseView.findViewById(R.id.originPrice);
			return originPrice;
		}
		
		public TextView getBtnBook(){
			if (btnBook == null)
				btnBook = (TextView)baseView.findViewById(R.id.btnBook);
			return btnBook;
		}
		
		public TextView getGetTicketIntro(){
			if (getTicketIntro == null)
				getTicketIntro = (TextView)baseView.findViewById(R.id.getTicketIntro);
			return getTicketIntro;
		}
		
		public LinearLayout getLayoutInfo(){
			if (layoutInfo == null)
				layoutInfo = (LinearLayout)baseView.findViewById(R.id.layoutInfo);
			return layoutInfo;
		}
		public LinearLayout getLayoutContent(){
			if (layoutContent == null)
				layoutContent = (LinearLayout)baseView.findViewById(R.id.layoutContent);
			return layoutContent;
		}
		
		public TextView getTicketIntro(){
			if (ticketIntro == null)
				ticketIntro = (TextView)baseView.findViewById(R.id.ticketIntro);
			return ticketIntro;
		}

	}
}
