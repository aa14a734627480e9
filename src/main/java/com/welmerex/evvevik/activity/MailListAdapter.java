/*
 * Binds a list of Mailinfo items to mail rows and caches each row's views in a ViewHolder kept as
 * the row's tag. For each row, getView first lets the holder apply the search keyword: it fills
 * the sender and subject, marks the match in orange, and hides rows that don't match or don't fit
 * datatype. getView then sets the read, selection, attachment, date, time-limit and star
 * indicators. In edit state a checkbox shows each mail's select state, which the selection methods
 * flip, set and count.
 */
package com.welmerex.evvevik.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.model.OutMailinfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.ButtonMenubar;

import java.util.Date;
import java.util.List;

/**
 * 邮件列表
 */
public class MailListAdapter extends BaseAdapter {
	// 判断是发件箱还是收件箱
	public static final int RECEIVEMAIL = 0;

	/**
	 * Value of datatype for the sent box. Types 0, 1 and 2 hide the time-limit icon, and only
	 * types 3 and 4 show the star.
	 */
	public static final int SENTEMAIL = 1;

	private Context me;

	private boolean isEditState = false;

	private List<Mailinfo> mMailList;

	/**
	 * Keyword that filters and highlights rows; the empty string shows every row that fits
	 * datatype, with no highlight.
	 */
	private String searchStr = "";

	private int datatype;

	private View lastScrollView = null;

	public String getSearchStr() {
		return searchStr;
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	public List<Mailinfo> getmMailList() {
		return mMailList;
	}

	public void setmMailList(List<Mailinfo> mMailList) {
		this.mMailList = mMailList;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	/**
	 * Caches one row's views so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private RelativeLayout parent;
		private ImageView mSelectState;

		private ImageView mReadState;

		private ImageView mAttachment;

		private ImageView mTimelimit;

		private ImageView mStartItem;// 标记

		private TextView mMailDate;

		private TextView mMailSender;

		private TextView mMailContent;

		/**
		 * Orange color for matched text; each holder reuses this one span object for all its
		 * binds.
		 */
		private ForegroundColorSpan span = new ForegroundColorSpan(
				Color.argb(255, 255, 140, 24));

		/**
		 * containsKeys fills res with the match start in the subject at res[0] and in the sender
		 * at res[1], or -1 where there is none, and its result decides whether the row shows.
		 * Matches are marked before that check, and fields without a match then get plain text. A
		 * hidden row returns early, while a shown row still goes through bind, which can hide it
		 * by type. For example, keyword "ab" and subject "xxabyy" give res[0] = 2, which marks
		 * characters 2 and 3.
		 */
		public void highlight(String s, Mailinfo mailinfo, int type) {
			String subjectStr = mailinfo.getSubject();
			String[] from = mailinfo.getMailfrom();
			// A draft saved before any recipient was entered has no address here.
			String fromStr = from != null && from.length > 0 ? Utils.formatMailAddress(from[0]) : "";
			int keyLength = s.length();
			if (keyLength == 0) {
				parent.setVisibility(View.VISIBLE);
				this.mMailContent.setText(subjectStr);
				this.mMailSender.setText(fromStr);
			} else {// collect result maybe -1
				int[] res = new int[2];
				boolean isshow = mailinfo.containsKeys(s, res);
				if (res[0] != -1) {
					highlight(mMailContent, res[0], keyLength, subjectStr);
				}
				if (res[1] != -1) {
					highlight(mMailSender, res[1], keyLength, fromStr);
				}
				if (!isshow) {
					parent.setVisibility(View.GONE);
					return;
				}

				if (res[0] == -1) {
					this.mMailContent.setText(subjectStr);
				}
				if (res[1] == -1) {
					this.mMailSender.setText(fromStr);
				}
				parent.setVisibility(View.VISIBLE);
			}
			bind(mailinfo, type);
		}

		/**
		 * Shows the row only when the mail fits the list type; for an empty keyword this is the
		 * only filter.
		 */
		protected void bind(Mailinfo mailinfo, int type) {
			if (mailinfo.fitType(type)) {
				parent.setVisibility(View.VISIBLE);
			} else {
				parent.setVisibility(View.GONE);
			}
		}

		/**
		 * The span is applied only when text.length() exceeds start + length, that is, when the
		 * match ends before the last character. With text "abc", start 1 and length 2, the test 3
		 * > 3 fails and the view keeps its earlier text; getView writes plain text for that case.
		 * Errors are logged, not thrown.
		 */
		private void highlight(TextView view, int start, int length,
				String text) {
			try {
				SpannableStringBuilder spannable = new SpannableStringBuilder(
						text);
				if (text != null && text.length() > (start + length)) {
					spannable.setSpan(span, start, start + length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					view.setText(spannable);
				}
			} catch (Exception e) {
				Log.e("MailListAdapter.ViewHolder.highlight(): ", e);
			}
		}

	}

	/**
	 * data is kept as the list itself, not copied, and type becomes datatype.
	 */
	public MailListAdapter(Context context, List data, int type) {
		this.me = context;
		mMailList = data;
		datatype = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mMailList != null ? mMailList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position outside the list or when there is no list.
		if (position < 0 || mMailList == null || position >= mMailList.size()) {
			return null;
		}
		return mMailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Takes the holder from convertView's tag when the list passes back a row; otherwise it
	 * inflates the layout with no parent and finds each view by resource name.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) me
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(ActivityUtil
					.getResourcesIdentifier(me,
							"R.layout.evvevik_mail_item_layout"), null);

			hold.parent = (RelativeLayout) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_layout"));

			hold.mSelectState = (ImageView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_select_state"));

			hold.mReadState = (ImageView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_read_state"));

			hold.mAttachment = (ImageView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_attachment"));

			hold.mStartItem = (ImageView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_star"));

			hold.mMailDate = (TextView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_date"));

			hold.mMailSender = (TextView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_sender"));

			hold.mMailContent = (TextView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_content_digest"));

			hold.mTimelimit = (ImageView) convertView
					.findViewById(ActivityUtil.getResourcesIdentifier(me,
							"R.id.evvevik_mail_item_timelimit"));

			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		final Mailinfo item = mMailList.get(position);
		// Runs first: it sets the row's visibility and the first sender and subject texts, which
		// the code below may overwrite.
		hold.highlight(searchStr, item, datatype);
		if (item.isRead()) {
			hold.mReadState.setVisibility(View.INVISIBLE);
		} else {
			hold.mReadState.setVisibility(View.VISIBLE);
		}
		if (isEditState) {
			hold.mSelectState.setVisibility(View.VISIBLE);
			if (item.getSelectState()) {
				hold.mSelectState
						.setBackgroundResource(ActivityUtil
								.getResourcesIdentifier(me,
										"R.drawable.evvevik_checkbox_fill_checked_login"));

			} else {
				hold.mSelectState
						.setBackgroundResource(ActivityUtil
								.getResourcesIdentifier(me,
										"R.drawable.evvevik_checkbox_solid_nochecked_login"));
			}
		} else {
			hold.mSelectState.setVisibility(View.GONE);
		}
		if (item.getAttachmentcount() == 0) {
			hold.mAttachment.setVisibility(View.GONE);
		} else {
			hold.mAttachment.setVisibility(View.VISIBLE);
		}
		Date receivetime = item.getReceivetime();
		if (receivetime != null) {
			String time = item.getShowTime();
			hold.mMailDate.setText(time);
		} else {
			hold.mMailDate.setText("");
		}
		// 判断是否显示时限邮件标识
		if (item.getTimelimitstring() == null || datatype == RECEIVEMAIL
				|| datatype == SENTEMAIL || datatype == 2) {
			hold.mTimelimit.setVisibility(View.GONE);
		} else {
			hold.mTimelimit.setVisibility(View.VISIBLE);
			if (item.getReverttimestring() == null) {
				if (item.getTimelimitstring().before(new Date())) {
					hold.mTimelimit.setImageResource(ActivityUtil
							.getResourcesIdentifier(me.getApplicationContext(),
									"R.drawable.evvevik_time_red"));
				} else {
					hold.mTimelimit.setImageResource(ActivityUtil
							.getResourcesIdentifier(me.getApplicationContext(),
									"R.drawable.evvevik_time_blue"));
				}

			}
		}
		// One search serves the sender and the subject below: res[1] is the sender's match and
		// res[0] the subject's.
		int[] res = new int[2];
		// unmatched is true for an empty keyword or for no match at all, and then both fields get
		// plain text.
		boolean unmatched = searchStr.length() == 0 || !item.containsKeys(searchStr, res);
		String[] mailFrom = item.getMailfrom();

		if (mailFrom != null && mailFrom.length > 0) {
			String trasaddress;
			// An OutMailinfo row shows its first recipient; other mails show their first sender.
			if (item instanceof OutMailinfo) {
				trasaddress = item.getMailto()[0];
			} else {
				trasaddress = item.getMailfrom()[0];
			}
			String formattedAddress = Utils.formatMailAddress(trasaddress);
			// Plain text goes in whenever ViewHolder.highlight left the field unmarked. With
			// address "ab" and keyword "b", res[1] = 1 and 2 <= 1 + 1, so the plain address is
			// shown.
			if (unmatched || res[1] == -1
					|| formattedAddress.length() <= res[1] + searchStr.length()) {
				hold.mMailSender.setText(formattedAddress);
			}
		}
		String subject = item.getSubject();
		// The same rule applies to the subject, and a null subject also takes this branch.
		if (unmatched || res[0] == -1 || subject == null
				|| subject.length() <= res[0] + searchStr.length()) {
			hold.mMailContent.setText(subject);
		}

		// Other types keep the star invisible, so it still holds its space in the row.
		if (datatype != 3 && datatype != 4) {
			hold.mStartItem.setVisibility(View.INVISIBLE);
		} else {
			hold.mStartItem.setVisibility(View.VISIBLE);

			if (item.getFlag()) {
				hold.mStartItem.setImageResource(ActivityUtil
						.getResourcesIdentifier(me,
								"R.drawable.evvevik_btn_check_mark_on"));
			} else {
				hold.mStartItem.setImageResource(ActivityUtil
						.getResourcesIdentifier(me,
								"R.drawable.evvevik_btn_check_mark_off"));
			}

			// The mail is looked up through the host activity by position, so me must be a
			// EvveVikMainAcitivity. In type 4, unstarring a mail removes its row from the host's
			// data and refreshes the list.
			hold.mStartItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("mStartItem.setOnClickListener");
					EvveVikMainAcitivity control = ((EvveVikMainAcitivity) me);
					Mailinfo mail = control.getDataItem(position);
					boolean newState = !mail.getFlag();
					control.setMailAttred(mail, newState);
					// Removing by position moves the later rows up, and notifyDataSetChanged
					// redraws them.
					if (newState == false && datatype == 4) {
						control.data.remove(position);

						notifyDataSetChanged();
					}
				}
			});
		}

		return convertView;
	}

	// 邮件位置变换选择的状态同时返回新的选择状态
	public boolean reverseMailSelectState(int position) {
		// A position out of range changes nothing and returns false, the same result as for an
		// item just deselected.
		if (position < 0 || mMailList == null || position >= mMailList.size()) {
			return false;
		}

		Mailinfo item = mMailList.get(position);
		item.reverseSelectState();

		return item.getSelectState();

	}

	/**
	 * Iterates mMailList directly, so the list must not be null here, unlike in getCount.
	 */
	public int getSelectedCounts() {
		int count = 0;
		for (Mailinfo item : mMailList) {
			if (item.getSelectState()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sets every mail the same way but does not call notifyDataSetChanged, so rows redraw only
	 * when the list next refreshes.
	 */
	public void setSelectState(boolean isSelect) {
		for (Mailinfo item : mMailList) {
			item.setSelectState(isSelect);
		}
	}

	/**
	 * Passes 4 and 5 to ButtonMenubar; optionClick ignores every id.
	 */
	private class ReceiveMenubar extends ButtonMenubar {

		public ReceiveMenubar(View parent) {
			super(parent, 4, 5);
		}

		@Override
		public void optionClick(int id) {
			switch (id) {
			default:
				break;
			}
		}
	}

}
