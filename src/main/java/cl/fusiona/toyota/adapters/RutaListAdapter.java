/*
 * Shows a route as a list of rows, each built from a string split on '-' into a title and a
 * distance. The first row gets a start pin, and the row at the last index of the list given to the
 * constructor gets an end pin. Other rows hide the icon. Rows are recycled: a ViewHolder stored in
 * each row's tag caches its child views after the first lookup.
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

import java.util.Vector;

public class RutaListAdapter extends ArrayAdapter<String> {
     
    private LayoutInflater mInflater;
    /**
     * Size of the list at construction. getView compares positions to this fixed value, so the end
     * pin stays on this index even if items are added or removed later.
     */
    private final int listSize;

    public RutaListAdapter(Context context, int resource, int textViewResourceId, 
		            Vector<String> objects,LayoutInflater mInflater) {
        super(context, resource, textViewResourceId, objects);
        this.mInflater = mInflater;
        listSize = objects.size();
    }

    /**
     * Caches each child view after its first findViewById, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private View mRow;
        private TextView itemText = null;
        private TextView distanceText = null;
        private ImageView rutaIcon = null;
        public ViewHolder(View row) {
                mRow = row;
        }
        public TextView getTitle() {
        	if (itemText == null)
        		itemText = (TextView) mRow.findViewById(R.id.itemText);
        	return itemText;
        }
        public TextView getDistanceText() {
        	if (distanceText == null)
        		distanceText = (TextView) mRow.findViewById(R.id.downText);
        	return distanceText;
        }
        public ImageView getImageLeft() {
        	if (rutaIcon == null)
        		rutaIcon = (ImageView) mRow.findViewById(R.id.rutaIcon);
        	return rutaIcon;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final String data = getItem(position);
       
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.ruta_item_layout, null);
        	ViewHolder holder = new ViewHolder(convertView);
        	convertView.setTag(holder);
        }
        
        // Items come as "text-distance"
        final String[] dataList = data.split("-");
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TextView itemText = holder.getTitle();
        itemText.setText(dataList[0]);
        
        ImageView rutaIcon = holder.getImageLeft();
        // Hidden first because a recycled row may still show a pin. In a one-item list, position 0
        // passes the first test, so only the start pin appears.
        rutaIcon.setVisibility(View.GONE);
        if (position == 0) {
        	rutaIcon.setImageResource(R.drawable.ruta_start_pin);
        	rutaIcon.setVisibility(View.VISIBLE);
        }
        else if (position == listSize - 1) {
        	rutaIcon.setImageResource(R.drawable.ruta_end_pin);
        	rutaIcon.setVisibility(View.VISIBLE);
        }
        
        TextView distanceText = holder.getDistanceText();
        // "Plaza-2 km" gives the title "Plaza" and the distance "2 km". Text with no '-' splits
        // into one element, so the distance is cleared rather than left over from a recycled row.
        if (dataList.length > 1)
        	distanceText.setText(dataList[1]); 
        else 
        	distanceText.setText("");
                 
        return convertView;
    }
}
