/*
 * Grid that creates its own adapter the first time a button is added. It turns item clicks into a
 * single callback that carries the clicked button's icon resource id. Buttons are shown in the
 * order they were added.
 */
package com.welmerex.common.components.funcpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class FuncPanelGridView extends GridView implements AdapterView.OnItemClickListener {
	/**
	 * Stays null until setListener is called; clicks are ignored while it is null.
	 */
	FuncPanelGridViewListener mListener;
	
	private Context ctx;

	public FuncPanelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	public FuncPanelGridView(Context context) {
		super(context);
		this.ctx = context;
	}

	public FuncPanelGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The grid registers itself as the click handler only here, so clicks do nothing until a
	 * listener is set.
	 */
	public void setListener(FuncPanelGridViewListener listener) {
		mListener = listener;
		setOnItemClickListener(this);
	}

	public void addButton(int iconId, String title) {
		// The adapter is made lazily, so calling addButton is enough to populate the grid.
		FuncPanelGridAdapter adapter = (FuncPanelGridAdapter) getAdapter();
		if (adapter == null) {
			adapter = new FuncPanelGridAdapter(getContext());
			this.setAdapter(adapter);
		}
		adapter.addButton(iconId, title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FuncPanelGridAdapter adapter = (FuncPanelGridAdapter) getAdapter();
		// Buttons are identified only by their icon id, so two buttons that share an icon look the
		// same to the listener.
		int btnResId = adapter.getButtonResId(position);
		if (mListener != null) {
			mListener.FuncPanelGridView_onButtonClick(btnResId);
		}
	}

	public interface FuncPanelGridViewListener {
		void FuncPanelGridView_onButtonClick(int button);
	}
}
