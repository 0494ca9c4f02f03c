/*
 * Downloads a set of remote images and shows them in a Gallery, with a strip of dots marking the
 * selected one. setImageVector must fill the static URL list before the activity starts, because
 * onCreate hands that list straight to DownloadImageTask. When the download finishes, the task
 * swaps the loading frame for the gallery, or closes the screen if no image decoded. Each gallery
 * selection redraws the dot strip through dibujarPuntos.
 */
package cl.fusiona.toyota;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.fusiona.toyota.adapters.GalleryUIAdapterFromUrl;
import cl.fusiona.toyota.custom.AppActivity;
import cl.fusiona.toyota.utilities.Common;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class GaleriaActivity extends AppActivity
{
	/**
	 * Pixel gap between dots, used for both the strip width and each dot's x offset.
	 */
	private static final int MARGEN_PUNTOS = 12;
	private RelativeLayout imageDataLayout;
	private RelativeLayout loadingImages;

	/**
	 * Static, so it keeps whatever the last setImageVector call stored, including null.
	 */
	private static Vector<String> imageUrls;
	private static Vector<Bitmap> imageResources;

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galeria_main);

		imageDataLayout = (RelativeLayout) findViewById(R.id.frameImages);
		loadingImages = (RelativeLayout) findViewById(R.id.frameImagesLoading);

		imageDataLayout.setVisibility(View.GONE);
		loadingImages.setVisibility(View.VISIBLE);

		// Reset on each onCreate, since the static vector would otherwise keep bitmaps from an
		// earlier gallery.
		imageResources = new Vector<Bitmap>();

		// determinar si es celular o tableta.
		if (!Common.isXTablet(getApplicationContext()))
		{
			// cel
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		new DownloadImageTask().execute(imageUrls);

	}

	private void configurarGalleriaPromocion()
	{
		Gallery bigGallery = (Gallery) findViewById(R.id.bigGallery);
		bigGallery.setAdapter(new GalleryUIAdapterFromUrl(this, imageResources));

		bigGallery.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id)
			{
			}
		});
		
		bigGallery.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long arg3)
			{
				// The dot strip is redrawn on the main thread 100 ms after the selection, for the
				// selected position.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						View view = findViewById(R.id.homeGalleryLayout);
						dibujarPuntos(view, position);
					}
				}, 100);
				
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0){}
		});
	}

	private void dibujarPuntos(View view, int index)
	{
		// Counts every entry, including null bitmaps kept from failed decodes, so those still get
		// a dot.
		int max = imageResources.size();

		// An index equal to max matches no loop value, so no dot is highlighted.
		if (index > max)
			index = max;

		Resources res = view.getResources();

		Bitmap bitmap_on = BitmapFactory.decodeResource(res,
				R.drawable.selected_ball);
		Bitmap bitmap_off = BitmapFactory.decodeResource(res,
				R.drawable.unselected_ball);

		// Example: 4 images with 10 px dots give 4*10 + 3*12 = 76 px.
		int width = bitmap_on.getWidth() * max;
		width += (max - 1) * MARGEN_PUNTOS;

		Bitmap target = Bitmap.createBitmap(width, bitmap_on.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(target);

		for (int i = 0; i < max; i++)
		{
			if (i == index)
			{
				// Dot i starts at (dotWidth + 12) * i, e.g. 0, 22, 44, 66 for 10 px dots.
				canvas.drawBitmap(bitmap_on, (bitmap_on.getWidth() + MARGEN_PUNTOS)
						* i, 0, null);
			} else
			{
				canvas.drawBitmap(bitmap_off,
						(bitmap_on.getWidth() + MARGEN_PUNTOS) * i, 0, null);
			}
		}

		ImageView iv = (ImageView) view.findViewById(R.id.botonSlide);
		iv.setImageBitmap(target);

	}
	
	private class DownloadImageTask extends AsyncTask<Vector<String>, Void, Vector<Bitmap>>
	{
		@Override
		protected Vector<Bitmap> doInBackground(Vector<String>... url)
		{
			Bitmap bitmap = null;
			Vector<Bitmap> result = new Vector<Bitmap>();

			// URLs are fetched in order. A thrown exception is logged and that URL is skipped, so
			// the result can be shorter than the URL list; a stream that decodes to null is still
			// added.
			if (url != null && url[0] != null)
			{
				for (int i = 0; i < url[0].size(); i++)
				{
					String urldisplay = url[0].get(i);
					InputStream in;
					try
					{
						in = new URL(urldisplay).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						result.add(bitmap);
						in.close();
					} catch (Exception e)
					{
						Log.e("Error", "" + e.getMessage());
						e.printStackTrace();
					}
				}
				return result;
			}
			return result;
		}

		protected void onPostExecute(Vector<Bitmap> result)
		{
			if (result != null)
			{
				int contNull = 0;
				for (int i = 0; i < result.size(); i++)
				{
					if(result.get(i) == null)
						contNull++;
					
					imageResources.add(result.get(i));
				}
				
				// For example, 3 URLs where one throws and two decode to null give size 2 and
				// contNull 2, so the screen closes. An empty result (0 == 0) also closes it.
				if(contNull == result.size())
				{
					Toast.makeText(getApplicationContext(),
							"No existen imágenes asociadas", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				imageDataLayout.setVisibility(View.VISIBLE);
				loadingImages.setVisibility(View.GONE);

				configurarGalleriaPromocion();
			} else
			{
				imageDataLayout.setVisibility(View.VISIBLE);
				loadingImages.setVisibility(View.GONE);
				
				Toast.makeText(GaleriaActivity.this.getApplicationContext(),
						"No existen imágenes asociadas", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Each name is prefixed with url, e.g. "a.jpg" becomes url + "a.jpg". A null vector stores
	 * null, which leads the task to an empty result and a closed screen.
	 */
	public static void setImageVector(Vector<String> images, String url)
	{
		imageUrls = new Vector<String>();
		
		if(images != null)
		{
			for(int i = 0; i < images.size();i++)
			{
				imageUrls.add(url+images.get(i));
			}
		}
		else
			imageUrls = null;
	}
	
}
