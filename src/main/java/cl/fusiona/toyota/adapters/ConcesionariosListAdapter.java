package cl.fusiona.toyota.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.objects.Servicio;
import cl.fusiona.toyota.utilities.Common;

import java.util.List;
import java.util.Vector;

/**
 * Items must be Concesionario objects whatever T is, because getView casts each one.
 */
public class ConcesionariosListAdapter<T> extends ArrayAdapter<T> {

	private LayoutInflater mInflater;
	private Context context;
	public ConcesionariosListAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects, LayoutInflater mInflater) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Concesionario concesionario = (Concesionario)getItem(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.concesionarios_list_item, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TextView itemText = holder.getTitle();
		itemText.setText(concesionario.getEmpresa());
					
		TextView downText = holder.getDownText();
		downText.setText(concesionario.getDireccion() + ", " +
				concesionario.getCiudad());
		TextView distanciaText = holder.getDistanciaText();
		distanciaText.setText(concesionario.getDistancia());
		TextView distanciaUnidad = holder.getDistanciaUnidad();
		distanciaUnidad.setText(concesionario.getUnidadDistancia());
		Vector<String> serviciosOnEst = concesionario.getServicios();
		
		// A recycled row is emptied first, so a dealer with no services shows none.
		LinearLayout servicios = holder.getServicios();
		servicios.removeAllViews();
		servicios.removeAllViews();
		
		// The services section starts at height 0 and grows by 31dp for each row of icons.
		ViewGroup.LayoutParams defaultparams = servicios.getLayoutParams();
		defaultparams.height = Common.convertDips(0);
		if(serviciosOnEst.size()>0){
			LinearLayout linearini =null;
			//Se establece el alto de la seccion de los servicios y el alto de la imagen de los servicios en dps
				int imageSize = Common.convertDips(29);
				int maxdpSize = 31;
				int mindpSize = 31;
				//Se convierten las medidas de dp a px
				int mindp = Common.convertDips(mindpSize);
				//Se obtiene el largo maximo en px para la seccion de los servicios y se divide por el alto de una de las imagenes
				//Se pasa el resultado a dps para establecer el limite de servicios posibles en una fila
				int metricsDP = Common.convertPx((Common.getMaincontentPx(parent)-Common.convertDips(14))/maxdpSize);
				
				// Icons per row is (content width in px minus 14dp) / 31, converted back to dp.
				// Where 1dp equals 1px, 320px of content gives (320-14)/31 = 9. Twelve services
				// then make two rows and a 62dp section.
				for(int i=0; i<serviciosOnEst.size(); i++){
					//Si es el inicio o el tamaño del linear es igual al limite de imagenes en el linearvertical calculado con las metricas de la pantalla
					//se crea uno nuevo
					if(i==0||i%metricsDP==0){

						// Each new row of icons adds 31dp to the section height.
						ViewGroup.LayoutParams params = servicios.getLayoutParams();
						params.height = params.height + mindp;
						linearini = new LinearLayout(context);
						servicios.addView(linearini);
					}
					
					Servicio servicio = ServiciosFacade.getArrayServicios().get(i);
					// A null entry ends the loop and returns the row with only the icons added so
					// far.
					if(servicio==null){
						Common.logger("Concesionario List Adapter", "El servicio "+serviciosOnEst.get(i)+" es nulo!");
						return convertView;
					}
					// The thumbnail path is the local image folder, then "/", then the thumb
					// prefix, then the service name.
					String url = context.getResources().getString(R.string.imageLocalPath) + "/" +
							context.getResources().getString(R.string.fileThumb)+serviciosOnEst.get(i);
					ImageView imagen = new ImageView(context);
					imagen.setAdjustViewBounds(true);
					imagen.setImageURI(Uri.parse(url));
					linearini.addView(imagen);
					// The height is set after addView because the view only gets layout params
					// once it has a parent.
					imagen.getLayoutParams().height = imageSize;
				}
		}
		return convertView;
	}

	private class ViewHolder {
		private View mRow;
		private TextView itemText = null;
		private TextView downText = null;
		private TextView distanciaText = null;
		private TextView distanciaUnidad =null;
		private LinearLayout servicios = null;
		
		public ViewHolder(View row) {
			mRow = row;
		}
		
		public TextView getTitle() {
			if (itemText == null) {
				itemText = (TextView) mRow.findViewById(R.id.itemText);
			}
			return itemText;
		}
		
		public TextView getDownText() {
			if (downText == null) {
				downText = (TextView) mRow.findViewById(R.id.downText);
			}
			return downText;
		}
		
		public TextView getDistanciaText() {
			if (distanciaText == null) {
				distanciaText = (TextView) mRow.findViewById(R.id.distanciaText);
			}
			return distanciaText;
		}
		
		public TextView getDistanciaUnidad() {
			if (distanciaUnidad == null) {
				distanciaUnidad = (TextView) mRow.findViewById(R.id.distanciaUnidad);
			}
			return distanciaUnidad;
		}
		
		public LinearLayout getServicios() {
			if (servicios == null) {
				servicios = (LinearLayout) mRow.findViewById(R.id.servicios);
			}
			return servicios;
		}
		
	}
}
