/*
 * Fills list rows for Google Drive File metadata, with a parallel list of selection flags read by
 * position. Each getView call inflates a fresh row and shows the title. Anything that is not a
 * Drive folder also gets a formatted size. setFiletypeBG picks the icon from the Drive MIME type,
 * a MIME type guessed from the title by OpenFile, and the title's extension.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.OpenFile;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class GoogleDriveFileAdapter extends BaseAdapter {
	private Context mContext;

	private View view;
	private ArrayList<File> files;
	private LayoutInflater lInflater;
	/**
	 * Replaced by the constructor's list; it must hold at least as many entries as files.
	 */
	private List<Boolean> mChecked = new ArrayList<Boolean>();

	public GoogleDriveFileAdapter(Context context, ArrayList<File> files,
			List<Boolean> mCheckedList) {
		mContext = context;
		this.files = files;
		mChecked = mCheckedList;
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the File.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		view = convertView;
		Holder holder = new Holder();
		// Inflated anew on every call, ignoring convertView, so no earlier row's state is carried
		// over.
		view = lInflater.inflate(R.layout.downloadfileinflater, null);
		holder.ivImageFolderOrFile = (ImageView) view
				.findViewById(R.id.ivImageFolderOrFile);
		holder.tvDownloadFileOrFolderName = (TextView) view
				.findViewById(R.id.tvDownloadFileFileName);
		holder.tv_fileSize = (TextView) view.findViewById(R.id.file_size);
		holder.select = (ImageView) view.findViewById(R.id.select);
		view.setTag(holder);
		holder.tvDownloadFileOrFolderName.setText(files.get(position)
				.getTitle());
		String type = OpenFile.getInstance(mContext).getMIMEType(
				files.get(position).getTitle());
		// Drive marks folders by this MIME type rather than by name; getMimeType must not return
		// null here, or equals throws.
		if (files.get(position).getMimeType()
				.equals("application/vnd.google-apps.folder")) {
			holder.tv_fileSize.setVisibility(View.GONE);
		} else {
			holder.tv_fileSize.setVisibility(View.VISIBLE);
			Long size = files.get(position).getFileSize();
			// A File with no size reported yields null here; it is shown as zero through
			// CommonHelper.getFileSize.
			if (size == null) {
				size = 0l;
			}

			holder.tv_fileSize.setText(CommonHelper.getFileSize(size));
		}
		setFiletypeBG(files.get(position), holder.ivImageFolderOrFile, type);

		if (mChecked.get(position)) {
			holder.select.setBackgroundResource(R.drawable.icon_choice);
		} else {
			holder.select.setBackgroundDrawable(null);
		}
		return view;
	}

	private class Holder {
		ImageView ivImageFolderOrFile;
		public ImageView select;
		TextView tvDownloadFileOrFolderName;
		TextView tv_fileSize;
	}

	/**
	 * The folder check runs first, so a folder titled "clip.mp4" still gets the folder icon.
	 * Native Drive spreadsheets and presentations are matched by their Drive MIME types, since the
	 * title alone need not carry an extension. Other files fall back to case-sensitive title
	 * suffixes and then to the unknown-format icon.
	 */
	public void setFiletypeBG(File driveFile, ImageView img, String type) {

		if (driveFile.getMimeType().equals(
				"application/vnd.google-apps.folder")) {
			img.setBackgroundResource(R.drawable.all_files_folder);
		} else if (type.contains("audio")) {
			img.setBackgroundResource(R.drawable.default_audio);
		} else if (type.contains("video")) {
			img.setBackgroundResource(R.drawable.default_video);
		} else if (type.contains("image")) {
			// An image with a thumbnail link has that thumbnail loaded into the view; without one
			// it gets the default picture background.
			if (driveFile.getThumbnailLink() == null) {
				img.setBackgroundResource(R.drawable.default_pic);
			} else {
				ImageLoader.getInstance().displayImage(
						driveFile.getThumbnailLink(), img,
						CommonHelper.getDisplayImageOptions());
			}

		} else if (driveFile.getMimeType().equals(
				"application/vnd.google-apps.spreadsheet")) {
			img.setBackgroundResource(R.drawable.xlsfile);
		} else if (driveFile.getMimeType().equals(
				"application/vnd.google-apps.presentation")) {
			img.setBackgroundResource(R.drawable.ppt);
		} else if (driveFile.getTitle().endsWith(".txt")) {
			img.setBackgroundResource(R.drawable.text);
		} else if (driveFile.getTitle().endsWith(".pdf")) {
			img.setBackgroundResource(R.drawable.pdf);
		} else if (driveFile.getTitle().endsWith(".ppt")) {
			img.setBackgroundResource(R.drawable.ppt);
		} else if (driveFile.getTitle().endsWith(".pptx")) {
			img.setBackgroundResource(R.drawable.pptx);
		} else if (driveFile.getTitle().endsWith(".doc")) {
			img.setBackgroundResource(R.drawable.doc);
		} else if (driveFile.getTitle().endsWith(".docx")) {
			img.setBackgroundResource(R.drawable.docx);
		} else if (driveFile.getTitle().endsWith(".xls")) {
			img.setBackgroundResource(R.drawable.xlsfile);
		} else if (driveFile.getTitle().endsWith(".xlsx")) {
			img.setBackgroundResource(R.drawable.xlsfile);
		} else {
			img.setBackgroundResource(R.drawable.unknow_format);
		}
	}
}
