/*
 * Fills a dealer's contact list where each item is a string map, and the keys present pick the row
 * kind: a phone number, an email address or a web link, tested in that order. getView inflates or
 * reuses a row, fetches its views through a ViewHolder kept in the row's tag, then writes the
 * label, button text and icon. It also binds a button listener that tracks a page with Analytics
 * and starts a call, a mail or the in-app web view. setConcesionario must run before any phone or
 * email button is tapped, because those listeners read the dealer's region and empresa to build
 * the tracked path.
 */
package cl.fusiona.toyota.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.WebViewActivity;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.utilities.Analytics;
import cl.fusiona.toyota.utilities.Common;

import java.util.HashMap;
import java.util.Vector;

public class ConcesionarioDetailListAdapter extends ArrayAdapter<HashMap<String, String>> {

	private LayoutInflater mInflater;
	/**
	 * Dealer whose region and empresa form the tracked page paths; it is read at click time, so
	 * the value set most recently is the one used.
	 */
	private Concesionario concesionario;
	
	public void setConcesionario(Concesionario concesionario) {
		this.concesionario = concesionario;
	}
	public ConcesionarioDetailListAdapter(Context context, int resource,
			int textViewResourceId, Vector<HashMap<String, String>> objects, LayoutInflater mInflater) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> object = getItem(position);
		
		if (convertView == null) {
			// A new row gets its holder once; recycled rows reuse the one already stored in their
			// tag, so each view lookup happens at most once per row.
			convertView = mInflater.inflate(R.layout.detail_item_layout, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TextView itemText = holder.getTitle();
		
		if(object.get("telefonos_valor")!=null){
			//Numero de telefono
			itemText.setText(object.get("telefonos_tipo"));
			
			Button itemButton = holder.getItemButton();
			itemButton.setText(object.get("telefonos_valor"));
			// The tag carries the raw number, so the listener dials the number of the row as it
			// stands when tapped.
			itemButton.setTag(object.get("telefonos_valor"));
			//Si tiene phone ability le asignas el OnClickListener de llamada telefonica
			if(Common.hasPhoneAbility(getContext())){
				itemButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						try {
							Analytics.getInstance().trackPage("/concesionarios/region/" +
									concesionario.getRegion() + "/" +
									concesionario.getEmpresa() + "/llamar");
							// ACTION_CALL places the call directly instead of opening the dialer;
							// a missing handler is caught and only logged.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + v.getTag()));
							// NEW_TASK lets the start succeed even when the adapter's context is
							// not an Activity.
							callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(callIntent);
						} 
						catch (ActivityNotFoundException e) {
							Common.logger("PhoneButton", "Error en la llamada");
						}
					}
				});
			}else{
				// A recycled email or web row must not keep its listener.
				itemButton.setOnClickListener(null);
			}
			holder.getImageIdentifier().setImageResource(R.drawable.phone_image);
			
		}else if(object.get("emails_valor")!=null){
			//Email
			itemText.setText(object.get("emails_tipo"));

			final String label = object.get("emails_tipo");
			final String buttonValue = object.get("emails_valor");
			final Button itemButton = holder.getItemButton();
			
			// en el caso de xtabllet, no se recorta
			
			if (!Common.isXTablet(getContext())){
				if (buttonValue.length() >= 13) {
					String t = buttonValue.substring(0, 13);
					itemButton.setText(t + "...");				
				} else {				
					itemButton.setText(buttonValue);
				}
			} else {
				itemButton.setText(buttonValue);
			}
			
			
			// The tag keeps the full address, so the mail goes to it even when the button text was
			// cut.
			itemButton.setTag(object.get("emails_valor"));
			itemButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					try {			
						Analytics.getInstance().trackPage("/concesionarios/region/" +
								concesionario.getRegion() + "/" +
								concesionario.getEmpresa() + "/" +
								createTagFromLabel(label));
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { v.getTag().toString() });
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contacto toyota");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						// The message/rfc822 type asks the chooser for apps that handle mail
						// messages.
						emailIntent.setType("message/rfc822");
						emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(emailIntent);
					} 
					catch (ActivityNotFoundException e) {
						Common.logger("EmailButton", "Error en el envío de email");
					}
				}
			});
			holder.getImageIdentifier().setImageResource(R.drawable.email_image);
			
		}else if(object.get("web")!=null){
		//Web
			itemText.setText("Web");
			Button itemButton = holder.getItemButton();
			itemButton.setText(object.get("web"));
			itemButton.setTag(object.get("web"));
			itemButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					try {
						// A tap opens the web view only when the URL is longer than one character,
						// so an empty link does nothing.
						if (v.getTag().toString().length()>1) {
							Intent webViewIntent = new Intent(getContext(), WebViewActivity.class);
							webViewIntent.putExtra("webUrl", v.getTag().toString());
							webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(webViewIntent);
						}
					}
					catch (ActivityNotFoundException e) {
						Common.logger("WebButton", "Error en el envío de email");
					}
				}
			});
			holder.getImageIdentifier().setImageResource(R.drawable.disclosure_darker_gray);
		}
		return convertView;
	}

	/**
	 * Builds the last segment of the tracked email path: it drops accents from lowercase vowels,
	 * turns spaces into underscores, lowercases, trims and adds the "mail_cotizacion_" prefix. For
	 * example "Cotización Ventas" becomes "mail_cotizacion_cotizacion_ventas".
	 */
	private String createTagFromLabel(String label) {
		String pattern = "mail_cotizacion_";
		label = label.replaceAll("á", "a");
		label = label.replaceAll("é", "e");
		label = label.replaceAll("í", "i");
		label = label.replaceAll("ó", "o");
		label = label.replaceAll("ú", "u");
		label = label.replaceAll(" ", "_");
		label = label.toLowerCase();
		label = label.trim();
		return pattern + label;
	}
	/**
	 * Caches the row's title, button and icon views, each looked up by id on its first request and
	 * reused afterwards.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView itemText = null;
		private Button itemButton = null;
		private ImageView detailItentifierImage = null;

		public ViewHolder(View row) {
			mRow = row;
		}
		public TextView getTitle() {
			if (itemText == null) {
				itemText = (TextView) mRow.findViewById(R.id.itemTitle);
			}
			return itemText;
		}
		public Button getItemButton() {
			if (itemButton == null) {
				itemButton = (Button)mRow.findViewById(R.id.itemButton);
			}
			return itemButton;
		}
		public ImageView getImageIdentifier(){
			if(detailItentifierImage==null){
				detailItentifierImage = (ImageView)mRow.findViewById(R.id.detailImageIdentifier);
			}		
			return detailItentifierImage;
		}
	}

}
