/*
 * Supplies gallery pages from a list of strings, where each entry is either a drawable resource id
 * written as digits or an image file path. getView reuses rows through a ViewHolder in the tag.
 * For files it decodes the bitmap and sizes the image to the parent's measured size.
 */
package cl.fusiona.toyota.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.utilities.Common;

import java.util.Vector;

public class GalleryUIAdapter extends BaseAdapter {
	private Context mContext;
	int mGalleryItemBackground;
	private Vector<String> dataSlide;
	private LayoutInflater layoutInflater;


	public GalleryUIAdapter(Context ctx, Vector<String> dataSlide) {
		mContext = ctx;
		this.dataSlide = dataSlide;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as empty, so the gallery shows no pages.
		return (dataSlide == null) ? 0 : dataSlide.size();
	}

	/**
	 * Returns the position, not the string stored at it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String path = dataSlide.get(position);


		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.image_galery, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageView image = holder.getImage();
		Bitmap bitmap = null;

		// Un valor numerico es un id de recurso; si no, es la ruta de un archivo
		try {
			image.setImageResource(Integer.valueOf(path));
		} catch (NumberFormatException e) {
			bitmap =  BitmapFactory.decodeFile(path);
			image.setImageBitmap(bitmap);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// A null bitmap, from a file that is missing or can't be decoded, leaves the image
			// size untouched.
			if (bitmap!=null) {
				int oldheight =  bitmap.getHeight();
				int parentheight =  parent.getMeasuredHeight(); 
				int oldwidth =  bitmap.getWidth();
				int parentwidth =  parent.getMeasuredWidth();
				// XTablet fills the parent width and scales the height to keep the aspect ratio:
				// an 800x600 bitmap in a 1280-wide parent gets a height of 1280*600/800 = 960.
				// Otherwise the image fills the parent height: in a 400-high parent the same
				// bitmap gets a width of 400*800/600 = 533. Multiplying before dividing keeps the
				// integer result close.
				if (Common.isXTablet(mContext)) {
					image.getLayoutParams().width = (parentwidth); 
					image.getLayoutParams().height = (parentwidth * oldheight / oldwidth); 
				} else {					
					image.getLayoutParams().height = (parentheight); 
					image.getLayoutParams().width = (parentheight * oldwidth / oldheight); 
				}
			}
		}
		return convertView;

	}  


	private class ViewHolder {
		private View mRow;
		private ImageView image = null;

		public ViewHolder(View row) {
			mRow = row;
		}
		public ImageView getImage() {
			if (image == null) {
				image = (ImageView) mRow.findViewById(R.id.pageText);
			}
			return image;
		}
	}

}
