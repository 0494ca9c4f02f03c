/*
 * Renders a fixed menu list in which the row at the index given to the constructor is drawn as
 * selected, with a selected background, white text and a selected icon. Every other row gets no
 * background, dark text and its plain icon. The icon depends only on the row's position, so the
 * menu order must match the switch in getView. Rows are recycled through a ViewHolder kept in the
 * row's tag, which looks up each child view once and caches it.
 */
package cl.fusiona.toyota.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.fusiona.toyota.R;

import java.util.List;

public class TabletHomeListAdapter <T> extends ArrayAdapter<T> {
	/**
	 * Index of the selected row. The constructor always overwrites the -1, and a value outside the
	 * list's range highlights no row.
	 */
	private int pos = -1;
    private LayoutInflater mInflater;

    public TabletHomeListAdapter(Context context, int resource, int textViewResourceId, 
		            List<T> objects,LayoutInflater mInflater ,int pos) {
        super(context, resource, textViewResourceId, objects);
        this.mInflater = mInflater;
        this.pos = pos;
        
    }

    /**
     * Holds a row and caches its text, icon and background layout after the first findViewById, so
     * recycled rows skip the lookups.
     */
    private class ViewHolder {
        private View mRow;
        private TextView itemText = null;
        private ImageView titleImage = null;
        private RelativeLayout rLayout = null;
        public ViewHolder(View row) {
                mRow = row;
        }
        public TextView getTitle() {
        	if (itemText == null)
        		itemText = (TextView) mRow.findViewById(R.id.itemText);
        	return itemText;
        }
        public ImageView getImage() {
        	if (titleImage == null)
        		titleImage = (ImageView) mRow.findViewById(R.id.icon_home);
        	return titleImage;
        }
        public RelativeLayout getLayout() {
        	if (rLayout == null)
        		rLayout = (RelativeLayout) mRow.findViewById(R.id.homeMenuListItem);
        	return rLayout;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to String whatever T is, so any other item type throws ClassCastException
        // here.
        String title = (String) getItem(position);
       
        
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.home_menu_list_item, null);
        	ViewHolder holder = new ViewHolder(convertView);
        	convertView.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TextView itemText = holder.getTitle();
        itemText.setText(title);
        ImageView image = holder.getImage();
        RelativeLayout rLayout = holder.getLayout();
        
        
        // The selected row is highlighted; any other row gets the layout's plain look back, as a
        // recycled row may come from the selected one.
        if(pos == position){
        	rLayout.setBackgroundResource(R.drawable.cell_selectedview_concessioner);
        	itemText.setTextColor(Color.WHITE);
        }else{
        	rLayout.setBackgroundResource(0);
        	itemText.setTextColor(Color.parseColor("#222222"));
        }

   
        // Positions 0 to 4 each have their own pair of plain and selected icons, and 0 and 1 share
        // the same plain icon. Any later position reuses the position 0 pair. For example, with
        // pos 2, row 2 shows cuponera_selected while row 3 shows icon_home_qr_code.
        switch(position){
        	case 0:
        		if(pos != position)
        			image.setImageResource(R.drawable.icon_home_concessioner);
        		else
        			image.setImageResource(R.drawable.home_selected);
        		break;
        	case 1:
        		if(pos != position)
        			image.setImageResource(R.drawable.icon_home_concessioner);
        		else
        			image.setImageResource(R.drawable.concesionario_selected);
        		break;
        	case 2:
        		if(pos != position)
        			image.setImageResource(R.drawable.icon_home_coupon);
        		else
        			image.setImageResource(R.drawable.cuponera_selected);
        		break;
        	case 3:
        		if(pos != position)
        			image.setImageResource(R.drawable.icon_home_qr_code);
        		else
        			image.setImageResource(R.drawable.qr_selected);
        		break;
        	case 4:
        		if(pos != position)
        			image.setImageResource(R.drawable.icon_section_signin);
        		else
        			image.setImageResource(R.drawable.registro_selected);

        		break;
        	default:
        		
        		if(pos != position)
        			image.setImageResource(R.drawable.icon_home_concessioner);
        		else
        			image.setImageResource(R.drawable.home_selected);
        		
        }
        return convertView;
    }
}
