/*
 * Holds the views for one sent mail; bind always shows the row and fills it from an OutMailinfo,
 * choosing the title layout by sent type.
 */
package com.welmerex.evvevik.model.view;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.evvevik.model.OutMailinfo;

public class OutboxViewItem extends BaseViewItem {
	private TextView titleUp;
	private TextView titleDown;
	private ImageView attached;
	private CheckBox checkbox;
	private TextView date;

	
	public TextView getTitleDown() {
		return titleDown;
	}

	public void setTitleDown(TextView titleDown) {
		this.titleDown = titleDown;
	}

	public TextView getTitleUp() {
		return titleUp;
	}

	public void setTitleUp(TextView titleUp) {
		this.titleUp = titleUp;
	}

	public ImageView getAttached() {
		return attached;
	}

	public void setAttached(ImageView attached) {
		this.attached = attached;
	}

	public CheckBox getCheckbox() {
		return checkbox;
	}

	public void setCheckbox(CheckBox checkbox) {
		this.checkbox = checkbox;
	}

	public TextView getDate() {
		return date;
	}

	public void setDate(TextView date) {
		this.date = date;
	}

	public void setChecked(boolean checked){
		checkbox.setChecked(checked);
	}

	public void bind(final OutMailinfo mail) {
		parent.setVisibility(View.VISIBLE);
		// The attachment icon is shown for any attachments id other than the empty string, and
		// otherwise removed from the layout with GONE.
		if (!"".equals(mail.getAttachmentsid()))
			attached.setVisibility(View.VISIBLE);
		else
			attached.setVisibility(View.GONE);
		
		// Sent type 2 puts recipients on top and the trimmed body below; any other type shows the
		// subject over the recipients.
		if(mail.getSenttype() == 2){
			titleUp.setText(getMails(mail.getMailto()));
			titleDown.setText(mail.getMailbody().trim());
		}else{
			titleUp.setText(mail.getSubject());
			titleDown.setText(getMails(mail.getMailto()));
		}
		// A white shadow of radius 1, offset one pixel up, is drawn under both titles.
		titleUp.getPaint().setShadowLayer(1, 0, -1, Color.WHITE);
		titleDown.getPaint().setShadowLayer(1, 0, -1, Color.WHITE);
		date.setText(mail.getShowTime());
	}
}
