/*
 * Lists coupons, one row each, with a description, a request date and a state shown as both an
 * icon and a label. getView inflates a row only when none is recycled and keeps a ViewHolder in
 * its tag, so the three text views and the image are looked up once per row. It then rewrites
 * every field for the coupon at that position.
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
import cl.fusiona.toyota.objects.Cupon;

import java.util.Vector;

public class CuponerasHistoriaListAdapter extends ArrayAdapter<Cupon>{

private LayoutInflater mInflater;
	
	public CuponerasHistoriaListAdapter(Context context, int resource, int textViewResourceId,
			Vector<Cupon> objects, LayoutInflater mInflater) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cupon cupon = getItem(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuponeras_list_item, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TextView cuponTitleText = holder.getCuponTitle();
		cuponTitleText.setText(cupon.getDescripcion());
		
		TextView cuponDetalle = holder.getCuponDetalle();
		// The detail line shows the request date as the coupon stores it, with no formatting here.
		cuponDetalle.setText(cupon.getFechaPeticion());
		
		TextView cuponEstado = holder.getCuponEstado();
		ImageView estadoImage = holder.getEstadoImage();
		
		// Only the exact string "1" counts as available; every other estado shows the occupied
		// icon and "Ocupado". Both branches set the icon and the text, so a recycled row never
		// keeps the state of the coupon it showed before.
		if(cupon.getEstado().equals("1")){
			estadoImage.setImageResource(R.drawable.cupon_disponible);
			cuponEstado.setText("");
		}else{
			estadoImage.setImageResource(R.drawable.cupon_ocupado);
			cuponEstado.setText("Ocupado");
		}
		
		return convertView;
	}
	
	/**
	 * Finds each of the row's views by id on its first request and caches it for later binds.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView cuponTitleText = null;
		private TextView cuponDetalle = null;
		private TextView cuponEstado = null;
		private ImageView estadoImage = null;
		
		public ViewHolder(View row) {
			mRow = row;
		}
		
		public TextView getCuponTitle() {
			if (cuponTitleText == null) {
				cuponTitleText= (TextView) mRow.findViewById(R.id.cuponTitle);
			}
			return cuponTitleText;
		}
		
		public TextView getCuponDetalle() {
			if (cuponDetalle == null) {
				cuponDetalle = (TextView) mRow.findViewById(R.id.cuponDetalle);
			}
			return cuponDetalle;
		}
		
		public TextView getCuponEstado() {
			if (cuponEstado == null) {
				cuponEstado = (TextView) mRow.findViewById(R.id.cuponEstado);
			}
			return cuponEstado;
		}
		
		public ImageView getEstadoImage() {
			if (estadoImage == null) {
				estadoImage = (ImageView) mRow.findViewById(R.id.disponibilidadImage);
			}
			return estadoImage;
		}
	}

}
