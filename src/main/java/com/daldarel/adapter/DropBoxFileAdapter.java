/*
 * Builds list rows for Dropbox entries, pairing each entry with a selection flag at the same
 * position. Each getView call inflates a fresh row and fills name, size and icons depending on
 * whether the entry is a directory. For files, setFiletypeBG picks the icon from the MIME type
 * guessed from the name, then from the extension.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.daldarel.util.Constants;
import com.daldarel.util.OpenFile;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class DropBoxFileAdapter extends BaseAdapter {
	private Context mContext;

	private View view;
	private ArrayList<DropboxAPI.Entry> files;
	private LayoutInflater lInflater;
	/**
	 * Replaced by the constructor's list; it is indexed by position alongside files, so it must be
	 * at least as long.
	 */
	private List<Boolean> mChecked=new ArrayList<Boolean>();

	public DropBoxFileAdapter(Context context, ArrayList<DropboxAPI.Entry> files,List<Boolean> mCheckedList) {
		mContext = context;
		mChecked=mCheckedList;
		this.files = files;
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Entry; getView reads files by index.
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

		// A new row is inflated on every call, whatever convertView holds, so no state from an
		// earlier row can carry over and no field needs resetting.
		view = lInflater.inflate(R.layout.downloadfileinflater, null);
		holder.ivImageDownloadOrBrowableDir = (ImageView) view
				.findViewById(R.id.ivImageDownloadOrBrowableDir);
		holder.ivImageFolderOrFile = (ImageView) view
				.findViewById(R.id.ivImageFolderOrFile);
		holder.tvDownloadFileOrFolderName = (TextView) view
				.findViewById(R.id.tvDownloadFileFileName);
		holder.iv_select=(ImageView)view.findViewById(R.id.select);
		holder.file_size = (TextView) view
				.findViewById(R.id.file_size);
		DropboxAPI.Entry file = files.get(position);
		
		if (mChecked.get(position)) {
			holder.iv_select.setBackgroundResource(R.drawable.icon_choice);
		} else {
			holder.iv_select.setBackgroundDrawable(null);
		}


		if (!file.isDir) {
			holder.ivImageDownloadOrBrowableDir
					.setImageResource(R.drawable.unknow_format);

			String type = OpenFile.getInstance(mContext).getMIMEType(
					file.fileName());
			// The Entry's size field is already text, so it is shown without formatting.
			holder.file_size.setText(file.size);
			setFiletypeBG(file, holder.ivImageFolderOrFile, type);

		} else {
			holder.ivImageDownloadOrBrowableDir.setImageResource(R.drawable.music_icon);
			holder.ivImageFolderOrFile
					.setImageResource(R.drawable.all_files_folder);
			// Directories show no size; since the row is freshly inflated, file rows need no
			// matching VISIBLE call.
			holder.file_size.setVisibility(View.GONE);
		}
		holder.tvDownloadFileOrFolderName.setText(file.fileName());
		view.setTag(holder);

		return view;
	}

	
	private class Holder {
		ImageView ivImageFolderOrFile;
		ImageView ivImageDownloadOrBrowableDir;
		TextView tvDownloadFileOrFolderName;
		TextView file_size;
		ImageView iv_select;
	}


	/**
	 * Checks run in order, so MIME checks win over extensions: "song.mp3" with an audio type gets
	 * the audio icon before any suffix test. Suffix tests are case-sensitive and use endsWith, so
	 * "a.pptx" skips the ".ppt" branch; anything unmatched gets the unknown-format icon.
	 */
	public void setFiletypeBG(DropboxAPI.Entry file, ImageView img, String type) {
		String filename = file.fileName();
		

		if (type.contains("audio")) {
			img.setBackgroundResource(R.drawable.default_audio);
		} else if (Constants.VIDEO_EXTENSION.contains(type)) {
			img.setBackgroundResource(R.drawable.default_video);
		} else if (type.contains("image")) {
			img.setBackgroundResource(R.drawable.default_pic);
		} else if (filename.endsWith(".txt")) {
			img.setBackgroundResource(R.drawable.text);
		} else if (filename.endsWith(".pdf")) {
			img.setBackgroundResource(R.drawable.pdf);
		} else if (filename.endsWith(".ppt")) {
			img.setBackgroundResource(R.drawable.ppt);
		} else if (filename.endsWith(".pptx")) {
			img.setBackgroundResource(R.drawable.pptx);
		} else if (filename.endsWith(".doc")) {
			img.setBackgroundResource(R.drawable.doc);
		} else if (filename.endsWith(".docx")) {
			img.setBackgroundResource(R.drawable.docx);
		} else if (filename.endsWith(".xls")) {
			img.setBackgroundResource(R.drawable.xlsfile);
		} else if (filename.endsWith(".xlsx")) {
			img.setBackgroundResource(R.drawable.xlsfile);
		} else {
			img.setBackgroundResource(R.drawable.unknow_format);
		}
	}
}
