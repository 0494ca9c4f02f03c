package cl.fusiona.toyota.utilities;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popover: an action id, a title and an icon. A sticky item keeps the
 * popover open when it is tapped.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	/**
	 * An icon-only item, such as the "Filtrar" button, which the popovers recognise as action id -1.
	 */
	public ActionItem(Drawable icon) {
		this(-1, null, icon);
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
