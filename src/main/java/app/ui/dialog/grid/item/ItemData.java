/*
 * Holds one dialog entry's text, text colour resource, icon resource and visibility, plus the
 * TextView the dialog builds for it and stores back through setView.
 */
package app.ui.dialog.grid.item;

import android.widget.TextView;

public class ItemData {
	private String text;
	private int textColor;
	private int iconRes;
	private TextView view;
	/**
	 * Has no setter here, so entries stay visible unless changed elsewhere.
	 */
	private boolean visible = true;

	public int getTextColor() {
		return textColor;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getText() {
		return text;
	}

	public TextView getView() {
		return view;
	}

	public void setView(TextView view) {
		this.view = view;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setText(String text) {
		this.text = text;
	}
}
