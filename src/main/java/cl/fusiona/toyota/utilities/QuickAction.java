package cl.fusiona.toyota.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

/**
 * Popover anchored to a view that lists its action items, each with its icon and title. Tapping an
 * item calls the click listener and closes the popover unless the item is sticky. The dismiss
 * listener is told only when the popover closes without an action, e.g. by a tap outside it.
 */
public class QuickAction {
	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private Vector<ActionItem> actionItems = new Vector<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;
	private boolean didAction;

	/**
	 * Orientation 1 lists the items vertically; any other value in a row.
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		track.setBackgroundColor(Color.WHITE);

		ScrollView scroller = new ScrollView(context);
		scroller.addView(track);

		window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!didAction && dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		actionItems.add(action);
		final int pos = actionItems.size() - 1;

		LinearLayout row = new LinearLayout(context);
		row.setPadding(12, 8, 12, 8);
		if (action.getIcon() != null) {
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(action.getIcon());
			row.addView(icon);
		}
		if (action.getTitle() != null) {
			TextView title = new TextView(context);
			title.setText(action.getTitle());
			title.setTextColor(Color.BLACK);
			title.setPadding(12, 0, 0, 0);
			row.addView(title);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				if (action.isSticky()) {
					// a picked sticky item stays marked while the popover is open
					v.setBackgroundColor(Color.LTGRAY);
				} else {
					didAction = true;
					window.dismiss();
				}
			}
		});
		track.addView(row);
	}

	public void show(View anchor) {
		didAction = false;
		window.showAsDropDown(anchor);
	}

	public void clear() {
		actionItems.clear();
		track.removeAllViews();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
