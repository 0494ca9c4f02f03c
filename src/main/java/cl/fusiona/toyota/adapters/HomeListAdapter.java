/*
 * Builds the home menu, a list of string titles each shown with an icon chosen by its position.
 * getView reuses rows through a ViewHolder kept in the tag, sets the title and then picks the
 * icon.
 */
package cl.fusiona.toyota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.fusiona.toyota.R;

import java.util.List;

public class HomeListAdapter<T> extends ArrayAdapter<T> {

	private LayoutInflater mInflater;
	public HomeListAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects, LayoutInflater mInflater) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are cast to String, so the list must hold strings whatever T the adapter is
		// declared with.
		String title = (String)getItem(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_menu_list_item, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TextView itemText = holder.getTitle();
		itemText.setText(title);
		ImageView image = holder.getImage();
		
		// Icons follow position, not title: positions 0 to 3 get the dealer, coupon, QR code and
		// sign-in icons, and any later position gets the dealer icon again. Reordering the titles
		// needs the same change here.
		switch(position){
		case 0:
			image.setImageResource(R.drawable.icon_home_concessioner);
			break;
		case 1:
			image.setImageResource(R.drawable.icon_home_coupon);
			break;
		case 2:
			image.setImageResource(R.drawable.icon_home_qr_code);
			break;
		case 3:
			image.setImageResource(R.drawable.icon_section_signin);
			break;
		default:
			image.setImageResource(R.drawable.icon_home_concessioner);
			break;
		}
		return convertView;
	}
	
	/**
	 * Caches the title text and icon views, each looked up once per row.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView itemText = null;
		private ImageView titleImage= null;
		

		public ViewHolder(View row) {
			mRow = row;
		}
		
		public TextView getTitle() {
			if (itemText == null) {
				itemText = (TextView) mRow.findViewById(R.id.itemText);
			}
			return itemText;
		}
		
		public ImageView getImage(){
			if(titleImage==null){
				titleImage= (ImageView)mRow.findViewById(R.id.icon_home);
			}
			return titleImage;
		}
		
	}

}
