/*
 * Shows a list of ItemData entries in a dialog, either as a three-column grid of cells with the
 * icon above the text (mode 0) or as a single-column list of centred text rows with the icon to
 * the right. The constructors only store the mode, title, colour and items. onCreate finds the
 * views and resources, then setupContent configures the title and close button and installs the
 * adapter. The adapter builds each cell on demand, stores the new view back into its ItemData, and
 * passes clicks to the listener with the cell's position.
 */
package app.ui.dialog.grid;

import common.base.ui.core.DrawableRes;
import common.base.ui.core.LayoutRes;
import common.base.ui.core.ResIds;
import common.base.ui.core.ThemeRes;
import app.base.core.util.display.DimenUtils;
import app.ui.dialog.grid.item.ItemData;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * 九宫格列表弹窗
 */
public class GridDialog extends Dialog {
	private TextView titleView;	// 弹窗标题
	private GridView gridView;	// 九宫格
	private Button closeButton;	// 关闭按钮
	private int layoutMode;	// 0: 三列九宫格, 其他: 单列列表
	/**
	 * Entries to show; each one receives its built view through setView.
	 */
	private List<ItemData> items;
	/**
	 * Set in onCreate; both cell builders read colours from it, so they work only after onCreate.
	 */
	private Resources resources;
	private GridAdapter adapter;

	private String title;
	/**
	 * Colour resource id; 0 keeps the layout's own title colour.
	 */
	private int titleColor;
	/**
	 * Read when a click happens, so it can be set after the dialog is shown.
	 */
	private OnItemClickListener itemClickListener;


	public GridDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Always uses list mode 1; the colour id is resolved in setupContent.
	 */
	public GridDialog(Context context, String title, int titleColor, List<ItemData> items) {
		this(context, 1, title, items);
		this.titleColor = titleColor;
	}

	public GridDialog(Context context, int layout, String title, List<ItemData> items) {
		this(context, ThemeRes.gridDialog);
		this.layoutMode = layout;
		this.items = items;
		// A null title leaves the field null, which hides the title view in setupContent.
		if (title != null) {
			this.title = title;
		}
	}

	/**
	 * 创建 itemView
	 * */
	private ItemData prepareTextItem(ItemData data) {
		// Builds a list-row TextView for the entry, applies its text colour resource when
		// non-zero, stores the view into the entry and returns that same entry.
		if (data == null) {
			return null;
		}

		TextView item;
		// An icon is shown only for a positive resource id.
		if (data.getIconRes() > 0) {
			item = new TextItemView(getContext(), data.getIconRes());
		} else {
			item = new TextItemView(getContext());
		}

		if (data.getTextColor() != 0) {
			item.setTextColor(resources.getColor(data.getTextColor()));
		}

		item.setText(data.getText());
		// The row's click listener sits on the FrameLayout that wraps this view in getView.
		item.setFocusable(false);

		data.setView(item);
		return data;
	}

	/**
	 * 自定义 itemView 展示对应的 icon 、content
	 * */
	private class TextItemView extends AppCompatTextView {
		public TextItemView(Context context) {
			this(context, 0);
		}

		/**
		 * Centres itself in the row's FrameLayout, shows 18sp black text with the icon (0 means
		 * none) on its right, and pads 8dp above and below.
		 */
		public TextItemView(Context context, int iconRes) {
			super(context);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			this.setLayoutParams(layoutParams);

			setTextSize(COMPLEX_UNIT_SP, 18f);
			setTextColor(getResources().getColor(android.R.color.black));
			setShadowLayer(0.1f, 0.5f, 0.5f, Color.TRANSPARENT);
			setBackgroundColor(Color.TRANSPARENT);

			setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
			setCompoundDrawablePadding(DimenUtils.dp2px(3f));
			setPadding(0, DimenUtils.dp2px(8f), 0, DimenUtils.dp2px(8f));
		}
	}

	/**
	 * 创建 Grid-Listener
	 * */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	class GridAdapter extends BaseAdapter {
		private List<ItemData> items = new ArrayList<>();

		/**
		 * A null list keeps the empty default, so getCount returns 0 and no cells are built.
		 */
		public GridAdapter(List<ItemData> items) {
			if (items != null) {
				this.items = items;
			}
		}

		@Override
		public ItemData getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A cell is reused only for the position it was created for, which its tag holds: a
			// recycled view from another position is replaced, as its text, icon and click
			// listener belong to that entry.
			if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
				// Mode 0 builds a bare grid cell. Any other mode wraps a list row in a full-width
				// FrameLayout that carries the click listener and the position tag.
				if (layoutMode == 0) {
					convertView = createGridCell(getItem(position), position);
				} else {
					FrameLayout view = new FrameLayout(getContext());
					view.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					view.setBackgroundResource(DrawableRes.itemBackground);
					ItemData item = prepareTextItem(getItem(position));
					// A hidden entry's text view is collapsed with GONE, but its wrapper row is
					// still added.
					if (item.isVisible()) {
						item.getView().setVisibility(View.VISIBLE);
					} else {
						item.getView().setVisibility(View.GONE);
					}
					view.addView(item.getView());
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (itemClickListener != null) {
								itemClickListener.onItemClick(position);
							}
						}
					});
					// The reuse check at the top of getView compares this tag.
					view.setTag(position);

					convertView = view;
				}
			}
			return convertView;
		}
	}

	/**
	 * Builds a grid cell: a 12sp white centred label with the icon above it when the id is
	 * positive. The cell is tagged with its position for the adapter's reuse check, and a click
	 * passes that position to the listener.
	 */
	private View createGridCell(ItemData data, final int position) {
		if (data == null) {
			return null;
		}
		TextView item = new TextView(getContext());
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		item.setTextSize(COMPLEX_UNIT_SP, 12f);
		item.setCompoundDrawablePadding(DimenUtils.dp2px(3f));
		if (data.getIconRes() > 0) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, data.getIconRes(), 0, 0);
		}
		item.setTextColor(resources.getColor(android.R.color.white));
		item.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		item.setText(data.getText());
		item.setGravity(Gravity.CENTER);
		item.setTag(position);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
		// Stores the cell in the entry, as prepareTextItem does for list rows.
		data.setView(item);
		return item;
	}

	/**
	 * Needs the title, grid and close views that onCreate looks up first.
	 */
	private void setupContent() {
		if (layoutMode == 0) {
			// Three columns for mode 0 and one for any other mode, matching the cells getView
			// builds.
			gridView.setNumColumns(3);
		} else {
			gridView.setNumColumns(1);
		}
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		if (titleColor != 0) {
			titleView.setTextColor(getContext().getResources().getColor(titleColor));
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GridDialog.this.dismiss();
			}
		});

		adapter = new GridAdapter(items);
		gridView.setAdapter(adapter);

		// Item clicks come from the listeners set on each cell view, not from the grid.
		gridView.setEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views and resources must be in place before setupContent, which uses them and
		// installs the adapter.
		this.setContentView(LayoutRes.dialogGrid);
		titleView = findViewById(ResIds.title);
		gridView = findViewById(ResIds.grid);
		// A colour of 0 is transparent, so the grid adds no solid backdrop behind its cells.
		gridView.setCacheColorHint(0);
		gridView.setDrawingCacheBackgroundColor(0);

		closeButton = findViewById(ResIds.close);
		resources = getContext().getResources();
		setupContent();

		// Sets the window gravity and stretches the dialog to the full screen width.
		Window window = getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
		attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(attr);
	}
}
