/*
 * Shows a list of already decoded bitmaps as gallery pages. getView reuses rows through a
 * ViewHolder in the tag and only sets the bitmap, with no decoding or resizing here.
 */
package cl.fusiona.toyota.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cl.fusiona.toyota.R;

import java.util.Vector;

public class GalleryUIAdapterFromUrl extends BaseAdapter {
	private Context mContext;
	int mGalleryItemBackground;
	private Vector<Bitmap> dataSlide;
	private LayoutInflater layoutInflater;


	public GalleryUIAdapterFromUrl(Context ctx, Vector<Bitmap> dataSlide) {
		mContext = ctx;
		this.dataSlide = dataSlide;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as empty, so the gallery shows nothing.
		return (dataSlide == null) ? 0 : dataSlide.size();
	}

	/**
	 * Returns the position, not the bitmap at it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = dataSlide.get(position);

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.downloaded_image_gallery, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageView image = holder.getImage();
		// Setting the bitmap on every bind replaces whatever a recycled row showed before.
		image.setImageBitmap(bitmap);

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
