/*
 * Opens the image whose location comes in the "imgUrl" extra and shows it in a single ImageView.
 */
package cl.fusiona.toyota;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import cl.fusiona.toyota.custom.AppActivity;

public class ImagePreViewActivity extends AppActivity
{
	private ImageView imagePreView;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pre_view);
		
		// obtener bundle con los datos...
		Bundle extras = getIntent().getExtras(); 
		imagePreView = (ImageView) findViewById(R.id.imagePreView);

		if(extras != null)
		{
			// The value is parsed as a Uri below and handed to setImageURI.
			url = extras.getString("imgUrl");
			Log.d(getClass().getSimpleName(), url);
			imagePreView.setImageURI(Uri.parse(url));
		}
	}
}
