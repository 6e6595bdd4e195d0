/*
 * Binds a flat, day-ordered list of income records to a sticky-header list. Each row shows a day
 * label, a title, a name, an amount and an avatar, and each header shows a month label and that
 * month's total. getView fetches its record through getItem, which works out whether the record
 * shares a calendar date with the row above, so the day label appears only on the first row of
 * each date. Header text is read with the row's own position from two lists that run parallel to
 * the details, so all three lists must have the same length. getHeaderId groups adjacent rows
 * whose month strings are equal under one header.
 */
package com.cyrelin.business.income.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.income.model.IncomeCategoryEntity;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.util.MoneyShowUtil;
import com.cyrelin.business.util.TalkTimeShowUtil;
import com.cyrelin.business.util.TimestampUtil;
import com.squareup.picasso.Picasso;

import java.sql.Timestamp;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class IncomeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	
	// 标题section: 月份
	private ArrayList<String> mSectionHeaders;
	// 次标题section: 月总收入
	private ArrayList<String> mMonthIncomes;
	
	// 收入明细数据
	private ArrayList<IncomeCategoryEntity.SingleIncome> mDetails;
	
	public IncomeAdapter(Context context, ArrayList<String> sectionHeaders, ArrayList<String> monthIncomes,
			ArrayList<IncomeCategoryEntity.SingleIncome> data) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		
		// The caller's lists are kept by reference, not copied, so later changes to them show once
		// the list is refreshed.
		mSectionHeaders = sectionHeaders;
		mMonthIncomes = monthIncomes;
		mDetails = data;
	}

	@Override
	public int getCount() {
		// The row count comes from the details alone; both header lists are indexed by these same
		// row positions.
		return mDetails.size();
	}

	@Override
	public Object getItem(int position) {
		IncomeCategoryEntity.SingleIncome income;
		
		// The first row has no previous row, so it always shows its day.
		if (position == 0) {
			income = mDetails.get(position);
			// The sameDay flag is written onto the shared record each time a row is fetched, so it
			// always matches the current order of the list.
			income.setSameDay(false);
		} else {
			IncomeCategoryEntity.SingleIncome lastIncome = mDetails.get(position-1);
			income = mDetails.get(position);
			// Times are multiplied by 1000L to turn seconds into milliseconds in long arithmetic,
			// e.g. 1000 becomes 1000000, before the two calendar dates are compared.
			if (TimestampUtil.isTheSameDate(new Timestamp(lastIncome.getTime()*1000L), new Timestamp(income.getTime()*1000L)))
				income.setSameDay(true);
			else
				income.setSameDay(false);
		}
		
		return income;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its layout once and caches its child views in a ViewHolder tag; a
		// recycled row reuses them, so every field must be set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.account_center_consume_item, parent,
					false);
			
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_account_center_icon);
			
			holder.tv_day = (TextView) convertView
					.findViewById(R.id.tv_account_center_day);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_account_center_title);
			holder.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_account_center_amount);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_account_center_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The record is fetched through getItem rather than straight from mDetails so that its
		// sameDay flag has been refreshed.
		IncomeCategoryEntity.SingleIncome income = (IncomeCategoryEntity.SingleIncome) getItem(position);
		
		// 处理日期
		if (income.isSameDay()) {
			// INVISIBLE, unlike GONE, keeps the label's space, so the other views in the row stay
			// aligned.
			holder.tv_day.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_day.setVisibility(View.VISIBLE);
			int day = TimestampUtil.getDay(income.getTime()*1000L);
			// Day 5 of the month, for example, shows as "5号".
			holder.tv_day.setText(Integer.toString(day) + "号");
		}
		
		configureView(holder, income);
		
		return convertView;
	}
	
	/**
	 * Fills in title, name and amount for type 2 (call) and type 3 (flowers), and clears them for
	 * type 1. The avatar is loaded for every type.
	 */
	private void configureView(ViewHolder holder, IncomeCategoryEntity.SingleIncome income) {
		// Type 1 blanks all three texts, so a recycled row does not keep text from the record it
		// showed before.
		if (income.getConsumeType() == 1) {
			holder.tv_title.setText("");
			holder.tv_name.setText("");
			holder.tv_amount.setText("");
		}

		// 通话
		if (income.getConsumeType() == 2) {
			// The call length is end minus start, formatted by TalkTimeShowUtil.
			holder.tv_title.setText("通话 " + 
					TalkTimeShowUtil.getTalkTimeStr(income.getEndTime() - income.getStartTime()));
			
			holder.tv_name.setText(income.getNickname());
			holder.tv_amount.setText(MoneyShowUtil.getMoneyStr(income.getConsume()));
		}

		// 送花
		if (income.getConsumeType() == 3) {
			// Three flowers, for example, show as "送花 x3".
			holder.tv_title.setText("送花 x" + String.valueOf(income.getFlowers()));
			
			holder.tv_name.setText(income.getNickname());
			holder.tv_amount.setText(MoneyShowUtil.getMoneyStr(income.getConsume()));
		}
		 

		// 设置头像
		Picasso.with(mContext).load(income.getAvatar() + AliyunPictureUtil.thumbWidth(100))
				.placeholder(R.mipmap.avatar_def)
				.into(holder.iv_icon);
	}
	

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header layout is inflated only when there is no recycled header view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.account_center_month_item, parent,
					false);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.tv_account_center_month);
		TextView tvAmount = (TextView)convertView.findViewById(R.id.tv_income_month_amount);
		
		// The position passed here is a row position, so each row's entry holds the month of that
		// row.
		tv.setText(mSectionHeaders.get(position));
		tvAmount.setText(mMonthIncomes.get(position));
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose month strings are equal get the same id and share one header; two different
		// month strings with the same hashCode would also be merged.
		return mSectionHeaders.get(position).hashCode();
	}
	
	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_day;
		TextView tv_title;
		TextView tv_amount;
		TextView tv_name;
	}
}
