/*
 * Lists history entries, each row showing an entry's URL as its title and its date below it.
 * getView reuses rows through a ViewHolder in the tag, which finds the two text views once per
 * row.
 */
package cl.fusiona.toyota.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.objects.Historial;

import java.util.Vector;

public class HistorialAdapter extends ArrayAdapter<Historial> {

	private LayoutInflater mInflater;

	public HistorialAdapter(Context context, int resource, int textViewResourceId,
			Vector<Historial> objects, LayoutInflater mInflater) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Historial historial = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_list_item, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TextView itemText = holder.getTitle();
		// A null URL writes an empty string instead of leaving the text of the entry a recycled
		// row showed before; black text color is set only when a URL exists.
		if (historial.getUrl() != null) {		
			itemText.setText(historial.getUrl());
			itemText.setTextColor(Color.BLACK);
		} else {
			itemText.setText("");
		}
		
		TextView dateText = holder.getDate();
		// A missing date is likewise blanked so a recycled row doesn't show the previous entry's
		// date.
		if (historial.getDate() != null) {
			dateText.setText(historial.getDate());
		} else {
			dateText.setText("");
		}
		
		return convertView;
	}

	/**
	 * Looks up the title and date views by id on first request and keeps them for later binds.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView itemText = null;
		private TextView dateText = null;

		public ViewHolder(View row) {
			mRow = row;
		}

		public TextView getTitle() {
			if (itemText == null) {
				itemText = (TextView) mRow.findViewById(R.id.history_title);
			}
			return itemText;
		}

		public TextView getDate() {
			if (dateText == null) {
				dateText = (TextView) mRow.findViewById(R.id.history_detail);
			}
			return dateText;
		}
	}
}
