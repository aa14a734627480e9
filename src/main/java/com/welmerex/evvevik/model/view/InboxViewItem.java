/*
 * Holds the views for one received mail in the inbox list. highlight shows the row only when the
 * search keyword matches the subject or first sender, colouring the match, then calls bind. bind
 * hides the row again if the mail does not fit the inbox type, and otherwise sets the flag,
 * attachment icon, read-state colours and date.
 */
package com.welmerex.evvevik.model.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.evvevik.model.Mailinfo;

public class InboxViewItem extends BaseViewItem{
	private CheckBox checkbox;
	private CheckBox atterboxed;
	private ImageView attached;
	private TextView tag;
	private TextView subject;
	private TextView from;
	private TextView date;
	

	public CheckBox getCheckbox() {
		return checkbox;
	}

	public void setCheckbox(CheckBox checkbox) {
		this.checkbox = checkbox;
	}
	
	public void setChecked(boolean checked){
		checkbox.setChecked(checked);
	}

	
	
	public CheckBox getAtterboxed() {
		return atterboxed;
	}

	public void setAtterboxed(CheckBox atterboxed) {
		this.atterboxed = atterboxed;
	}
	
	public ImageView getAttached() {
		return attached;
	}

	public void setAttached(ImageView attached) {
		this.attached = attached;
	}

	public TextView getSubject() {
		return subject;
	}

	public void setSubject(TextView subject) {
		this.subject = subject;
	}

	public TextView getTag() {
		return tag;
	}

	public void setTag(TextView tag) {
		this.tag = tag;
	}

	public TextView getDate() {
		return date;
	}

	public void setDate(TextView date) {
		this.date = date;
	}

	public TextView getFrom() {
		return from;
	}

	public void setFrom(TextView from) {
		this.from = from;
	}

	protected void bind(final Mailinfo mail,int inboxType) {
		if(mail.fitType(inboxType)){
			parent.setVisibility(View.VISIBLE);
			// The flag checkbox is disabled for inbox type 5 but still shows the mail's flag.
			atterboxed.setEnabled(inboxType != 5);
			// INVISIBLE, not GONE, keeps the icon's space in the layout.
			if (mail.getAttachmentcount() == 0)
				attached.setVisibility(View.INVISIBLE);
			else
				attached.setVisibility(View.VISIBLE);

			atterboxed.setChecked(mail.getFlag());

			// Read mail uses greys; unread mail uses darker text and a blue date.
			if (mail.isRead()) {
				subject.setTextColor(Color.argb(255, 142, 142, 142));
				from.setTextColor(Color.argb(255, 156, 156, 156));
				date.setTextColor(Color.argb(255, 156, 156, 156));
			} else {
				subject.setTextColor(Color.argb(255, 51, 51, 51));
				from.setTextColor(Color.argb(255, 103, 103, 103));
				date.setTextColor(Color.argb(255, 51, 123, 189));
			}
			date.setText(mail.getShowTime());
		}else{
			parent.setVisibility(View.GONE);
		}
	}
	
	public void highlight(String keyword,Mailinfo mail, int inboxType){
		String subjectStr = mail.getSubject();
		// Only the first sender is displayed, so the array must have at least one entry.
		String fromStr = mail.getMailfrom()[0];
		int keywordLen = keyword.length();
		if(keywordLen == 0){
			parent.setVisibility(View.VISIBLE);
			this.subject.setText(subjectStr);
			this.from.setText(fromStr);
		}else{
			// match positions in subject and sender, -1 when not found
			int[] matchIndex = new int[2];
			mail.containsKeys(keyword, matchIndex);
			if(matchIndex[0] != -1)highlight(this.subject, matchIndex[0], keywordLen, subjectStr);
			if(matchIndex[1] != -1)highlight(this.from, matchIndex[1], keywordLen, fromStr);
			// With no match in either field the row is hidden and bind is skipped.
			if(matchIndex[0] == -1 && matchIndex[1] == -1){
				parent.setVisibility(View.GONE);
				return;
			}
			// Fields without a match get plain text, so a span from an earlier search does not
			// linger.
			if(matchIndex[0] == -1)this.subject.setText(subjectStr);
			if(matchIndex[1] == -1)this.from.setText(fromStr);
			parent.setVisibility(View.VISIBLE);
		}
		// bind may still hide the row if the mail does not fit inboxType.
		this.bind(mail,inboxType);
	}
	
	private void highlight(TextView tv,int from,int keywordLen,String src){
		SpannableStringBuilder style = new SpannableStringBuilder(src);
		// Colours characters from "from" up to from+keywordLen; a match at 3 with a 4-letter
		// keyword colours indices 3 to 6.
		style.setSpan(span, from, from + keywordLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(style);
	}
}
