/*
 * Shows a list of choices in a dialog where picking a row makes it the current choice with an
 * ascending sort icon, and picking that row again flips it between ascending and descending.
 * Per-row state lives in status, indexed by position, and choice holds the selected index.
 * onItemClick updates both and asks the adapter to redraw; SorterAdapter.getView then calls
 * changeStatus, which resets every row other than choice to -1 and picks its icon. Subclasses
 * learn of each change through itemSorterChange. The list, bitmaps and animation are all built in
 * onCreate, so the click and rendering methods rely on it having run.
 */
package com.welmerex.evvevik.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.welmerex.evvevik.util.ActivityUtil;

public class SingleChoiceDialog extends AlertDialog implements
		AdapterView.OnItemClickListener, Animation.AnimationListener {

	/**
	 * Row labels; their length sets the row count and, from onCreate on, the length of status.
	 */
	private CharSequence[] choices;

	// per item: -1 = not selected, 0 = sort up, 1 = sort down
	private short[] status = { -1, -1, -1 };

	private ListView listView;

	private Bitmap sortUpImg, sortDownImg;
	private Drawable disableImg;
	private RotateAnimation toDownAm;
	private SorterAdapter sorterAdapter;

	/**
	 * Index of the selected row, or -1 for none. setChoice changes it without touching status, so
	 * that row keeps the disabled icon until it is clicked.
	 */
	private int choice = -1;
	/**
	 * While true, onItemClick ignores clicks; onAnimationEnd sets it back to false.
	 */
	private boolean animating = false;
	private ImageView animationImageView;

	public SingleChoiceDialog(Context context, CharSequence[] list) {

		super(context);

		choices = list;
	}

	public void setChoice(int index) {
		choice = index;
	}

	public int getChoice() {
		return choice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ActivityUtil.getResourcesIdentifier(
				getContext(), "R.layout.evvevik_dialog_singlechoice"));

		listView = (ListView) findViewById(ActivityUtil.getResourcesIdentifier(
				getContext(), "R.id.dialog_list"));
		listView.setItemsCanFocus(false);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);

		// Replaces the three-entry default with one -1 per choice, so any row position indexes in
		// range.
		status = new short[choices.length];
		Arrays.fill(status, (short) -1);

		sorterAdapter = new SorterAdapter(getContext());

		listView.setAdapter(sorterAdapter);

		disableImg = getContext().getResources().getDrawable(
				ActivityUtil.getResourcesIdentifier(getContext(),
						"R.drawable.evvevik_icon_sorter_disable"));

		sortUpImg = BitmapFactory.decodeResource(
				getContext().getResources(),
				ActivityUtil.getResourcesIdentifier(getContext(),
						"R.drawable.evvevik_icon_sorter"));
		// Half turn about the image centre, 300 ms at constant speed, reporting to this dialog's
		// listener methods.
		toDownAm = new RotateAnimation(0,180f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		toDownAm.setDuration(300);
		LinearInterpolator lin = new LinearInterpolator();
		toDownAm.setInterpolator(lin);
		toDownAm.setAnimationListener(this);

		// The descending icon is the ascending bitmap rotated 180 degrees with filtering on, so
		// one drawable resource serves both directions.
		Matrix matrix = new Matrix();
		matrix.setRotate(180f);
		sortDownImg = Bitmap.createBitmap(sortUpImg, 0, 0, sortUpImg.getWidth(),

				sortUpImg.getHeight(), matrix, true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (!animating)

		{
			// A row in state -1 becomes the choice in ascending state; clicking the current choice
			// again toggles 0 and 1, so three clicks on row 2 give 0, then 1, then 0.
			if (status[position] == -1)

			{
				choice = position;
				status[position] = 0;
			}

			else

			{
				status[position] = (short) ((status[position] == 0) ? 1 : 0);
			}

			// The previous choice's status is cleared only when its row is rebound through
			// changeStatus on the list's next layout, not here.
			sorterAdapter.notifyDataSetChanged();

			itemSorterChange(position, status[position]);

		}
	}

	/**
	 * Empty hook for subclasses, called after each accepted click with the clicked row and its new
	 * status, 0 for up and 1 for down.
	 */
	protected void itemSorterChange(int position, short status) {

	}

	private void changeStatus(SingleChioce item, int position)

	{

		// Forcing every row except the current choice back to -1 is how selecting a new row clears
		// the old one.
		if (position != choice)
			status[position] = -1;

		if (status[position] == -1) {
			item.img.setImageDrawable(disableImg);
		}

		else if (status[position] == 0) {
			item.img.setImageBitmap(sortUpImg);
		}

		else {
			item.img.setImageBitmap(sortDownImg);

		}

		item.text.setText(choices[position]);

	}

	private class SorterAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SorterAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return choices.length;
		}

		public CharSequence getItem(int position) {
			return choices[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			SingleChioce item;

			// Recycled rows reuse the SingleChioce holder stored in their tag, so inflating and
			// view lookups happen only for new rows.
			if (convertView == null) {

				item = new SingleChioce();

				convertView = mInflater.inflate(
						ActivityUtil.getResourcesIdentifier(getContext(),
								"R.layout.evvevik_dialog_singlechoice_item_test"),
						null);

				item.text = (TextView) convertView
						.findViewById(ActivityUtil
								.getResourcesIdentifier(getContext(),
										"R.id.singleChoice_text"));

				item.img = (ImageView) convertView
						.findViewById(ActivityUtil
								.getResourcesIdentifier(getContext(),
										"R.id.singlechoice_tag"));



				convertView.setTag(item);

			}

			else {
				item = (SingleChioce) convertView.getTag();

			}

			changeStatus(item, position);

			return convertView;
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Settles the animated icon on the bitmap that matches the chosen row's status, then
		// accepts clicks again.
		if (status[choice] == 0)
			animationImageView.setImageBitmap(sortUpImg);
		else
			animationImageView.setImageBitmap(sortDownImg);

		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Holder for a row's label and icon views, kept as the row view's tag.
	 */
	private class SingleChioce {

		public TextView text;

		public ImageView img;

	}

}
