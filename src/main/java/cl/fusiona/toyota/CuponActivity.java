/*
 * Shows one coupon. It reads "cuponId" from the intent, loads that coupon from the local database,
 * and fills the title, code, status and date fields. A used coupon also shows its dealer and
 * request date, while an unused one shows its expiry date. The coupon image is downloaded in the
 * background and set when it arrives. Tablets get the same side menu as other sections; phones are
 * locked to portrait.
 */
package cl.fusiona.toyota;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cl.fusiona.toyota.adapters.TabletHomeListAdapter;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.database.CuponesDBAdapter;
import cl.fusiona.toyota.objects.Cupon;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class CuponActivity extends AppActivity {
	
	private TextView cuponTitle;
	private TextView codigoCupon;
	private TextView cuponState;
	
	private TextView concesionarioValue;
	private TextView fechaState;
	private TextView fechaValue;
	
	/**
	 * Hidden in onCreate and shown only for used coupons.
	 */
	private LinearLayout nombreConcesionario;
	
	private ImageView cuponHeader;
	private ImageView cuponImage;

	
	private LayoutInflater mInflater;
	
	/**
	 * Static and rebuilt on each onCreate. Its order matches the positions in the menu switch.
	 */
	private static Vector<String> menuTitles;
	
	private ListView mainList;
	private Cupon cupon;

	private String idCupon;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cupon_layout);
		
		nombreConcesionario = (LinearLayout) findViewById(R.id.nombreConcesionarioCodigoLayout);
		nombreConcesionario.setVisibility(View.GONE);
		cuponHeader = (ImageView) findViewById(R.id.cuponHeader);
		cuponImage = (ImageView) findViewById(R.id.cuponImage);
		cuponTitle = (TextView) findViewById(R.id.cuponTitle);
		codigoCupon = (TextView) findViewById(R.id.codigoValor);
		cuponState = (TextView) findViewById(R.id.cuponState);
		
		concesionarioValue = (TextView) findViewById(R.id.concesionarioCuponValor);
		fechaState = (TextView) findViewById(R.id.fechaTitle);
		fechaValue = (TextView) findViewById(R.id.fechaValor);
		
		Bundle extras = getIntent().getExtras();
		
		menuTitles = new Vector<String>();
		menuTitles.add("Inicio");
		menuTitles.add("Concesionarios");
		menuTitles.add("Cuponeras");
		menuTitles.add("Lector QR");
		menuTitles.add("Registro");
		
		// Without extras or "cuponId", cupon stays null: the fields keep their layout defaults and
		// no download starts.
		if(extras!=null){
			this.idCupon = extras.getString("cuponId");
			if(idCupon != null){
				Log.d(getClass().getSimpleName(), idCupon);
				this.cupon = CuponesDBAdapter.getCupon(getApplicationContext(), idCupon);
			}
		}
		
		if(!Common.isXTablet(getApplicationContext())){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			createMainMenuList();
		}
		
		if(cupon != null){
			// estado "0" marks a coupon that has already been used
			if(cupon.getEstado().equals("0")){
				// For a used coupon the header image is swapped, the state reads "Ocupado", the
				// dealer row appears, and the date label pairs "Ocupado:" with fechaPeticion.
				cuponHeader.setImageResource(R.drawable.cupon_ocupado_header);
				cuponState.setText("Ocupado");
				
				nombreConcesionario.setVisibility(View.VISIBLE);
				concesionarioValue.setText(cupon.getConcesionario());
				fechaState.setText("Ocupado:");
				
				fechaValue.setText(cupon.getFechaPeticion());
			}else{
				// An unused coupon keeps the default header and state text and shows its end date,
				// fechaTermino.
				fechaState.setText("Vence:");
				fechaValue.setText(cupon.getFechaTermino());
			}
			cuponTitle.setText(cupon.getDescripcion());
			codigoCupon.setText(cupon.getId());
			
			// The URL is the webUrl resource and the coupon's imagenUrl joined as they are, with
			// no separator added between them.
			new DownloadImageTask().execute(getResources().getString(R.string.webUrl) + cupon.getImagenUrl());
		}
	}
	
	/**
	 * doInBackground runs off the main thread. Any exception is logged and yields null, and a
	 * stream that decodes to no image also yields null. onPostExecute runs on the main thread and
	 * sets the image only when a bitmap came back, so a failed download leaves the image view as
	 * laid out.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
		  if(result != null){
			  cuponImage.setImageBitmap(result);
		  }
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tracked on every onStart, whether or not a coupon was loaded.
		Analytics.getInstance().trackPage("/cuponeras/cupon");
	}
	
	/**
	 * Builds the tablet side menu. Position 2, this screen's own section, does nothing, and the
	 * adapter's last argument, 2, equals it. Every other position starts its activity and finishes
	 * this one.
	 */
	private void createMainMenuList(){
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainList = (ListView) findViewById(R.id.homeMenuListView);
		
		TabletHomeListAdapter<String> adapter = new TabletHomeListAdapter<String>(getApplicationContext(), R.id.homeMenuListItem, R.id.itemText, menuTitles, mInflater, 2);
		
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				switch(position){
					case 0:
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
						break;
					case 1:
						intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
						startActivity(intent);
						finish();
						break;
					case 2:
						break;
					case 3:
						intent = new Intent(getApplicationContext(), QrReaderActivity.class);
						startActivity(intent);
						finish();
						break;
					case 4:
						intent = new Intent(getApplicationContext(), RegistroActivity.class);
						startActivity(intent);
						finish();
						break;
					default:
						intent = new Intent(getApplicationContext(), ConcesionariosActivity.class);
						startActivity(intent);
						finish();
						break;
				}
			}
		};
		mainList.setOnItemClickListener(listener);
		mainList.setAdapter(adapter);
	}
}
