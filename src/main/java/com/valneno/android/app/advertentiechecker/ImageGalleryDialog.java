/*
 * Shows a dialog holding a scrolling gallery of images that Picasso fetches from a list of URLs.
 * The constructor keeps the context and the list, and show builds and displays the dialog. The
 * inner adapter reads the list whenever the gallery asks for a count or a view, so the list must
 * be non-null when show runs.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageGalleryDialog {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<String> imageUrls = null;

	public ImageGalleryDialog(Context context,  List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		inflater = LayoutInflater.from(context);
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View v = inflater.inflate(R.layout.imagegallerydialog, null);
		Gallery gallery = v.findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryAdapter());
		builder.setTitle(R.string.imagesTitle);
		builder.setView(v);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing to do
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int index) {
			// Items are identified only by position; the position itself is returned.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the root of item_gallery_image must be an ImageView
			// for these casts to succeed.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = (ImageView) inflater.inflate(R.layout.item_gallery_image, parent, false);
			}
			Picasso.get().load(imageUrls.get(index)).into(image);
			return image;

		}

	}

}
