/*
 * Fills list rows for FilesEntity items, local or reached through smb or http paths, with a
 * parallel list of selection flags. setList supplies the items and must run before the list asks
 * for a count. Each getView call inflates a fresh row and shows the name. For files it adds the
 * formatted size plus an icon or thumbnail that setFiletypeBG chooses from the MIME type OpenFile
 * guesses from the name.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.FilesEntity;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.DataTimeUtils;
import com.daldarel.util.OpenFile;
import com.daldarel.util.SynSimpleImageLoader;
import com.xyzw.otgdriver.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced by the constructor's list and read by position, so it must be at least as long as
     * the file list.
     */
    private List<Boolean> mChecked=new ArrayList<Boolean>();
    private ArrayList<FilesEntity> mFilesList;
    private SynSimpleImageLoader mSynSimpleImageLoader;
    private LayoutInflater mInflater;

    private SynSimpleImageLoader.OnImagerLoadListener mImagerLoadListener = new SynSimpleImageLoader.OnImagerLoadListener() {

        @Override
        public void OnImageLoad(ImageView img, Bitmap bitmap) {
            img.setImageBitmap(bitmap);
        }

        @Override
        public void OnError() {
        }
    };

    public void setList(ArrayList<FilesEntity> filesList) {
        mFilesList = filesList;
    }

    public FileListAdapter(Context ctx,List<Boolean> mCheckedList) {
        mContext = ctx;
        mChecked=mCheckedList;
        mSynSimpleImageLoader = new SynSimpleImageLoader(mContext, mImagerLoadListener);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mFilesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while filling the row is printed and swallowed; the method then returns
        // whatever convertView holds at that point, which is the caller's view if inflation itself
        // failed.
        try {
            // A new row is inflated on every call and the incoming view is not reused, so
            // directory rows can hide the size view without file rows having to show it again.
            HolderView holder = new HolderView();
            convertView = mInflater.inflate(R.layout.file_item, null);
            holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
            holder.select=(ImageView)convertView.findViewById(R.id.select);
            convertView.setTag(holder);
            FilesEntity obj = mFilesList.get(position);
            
            if (mChecked.get(position)) {
    			holder.select.setBackgroundResource(R.drawable.icon_choice);
    		} else {
    			holder.select.setBackgroundDrawable(null);
    		}

            int attr = obj.getAttr();
            String fileName = obj.getFileName();
            holder.fileName.setText(fileName);

            // An attr of 1 gets the folder icon and no size; every other value is treated as a
            // file.
            if (attr == 1) { // if directory
                holder.fileSize.setText(" ");
                holder.image.setBackgroundResource(R.drawable.all_files_folder);
                holder.fileSize.setVisibility(View.GONE);
            } else {
                DataTimeUtils.getTimeString(obj.getLastmodif(), "yyyy-MM-dd HH:mm:ss");
                holder.fileSize.setText(CommonHelper.getFileSize(obj.getSize()));
                String type = OpenFile.getInstance(mContext).getMIMEType(fileName);
                setFiletypeBG(type, fileName, holder.image,obj.getFilePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class HolderView {
        TextView fileName;
        TextView fileSize;
        ImageView image;
        public ImageView select;
    }

    /**
     * Order matters: the audio, video and image tests run on the MIME type before any name check.
     * Document branches need both a MIME substring and a name match. "a.pptx" fails
     * endsWith(".ppt") and reaches the pptx branch, while "b.xlsx" already matches
     * contains(".xls"), which gives the same icon.
     */
    public void setFiletypeBG(String type, String filename, ImageView img,String path) {
        if (type.contains("audio")) {
            img.setBackgroundResource(R.drawable.default_audio);
        } else if (type.startsWith("video")) {
            img.setBackgroundResource(R.drawable.default_video);
        } else if (type.startsWith("image")) {
        	
        	
        	if(path.contains("smb:")||path.contains("http:")){
        		String filePath=CommonHelper.encodeString(SambaManager.smbUrlToHttp(path),"utf-8");
        		ImageLoader.getInstance().displayImage(filePath,  img, CommonHelper.getDisplayImageOptions());
        	}else{
        		ImageLoader.getInstance().displayImage("file://" + path,  img, CommonHelper.getDisplayImageOptions());
        	}
            
        } else if (type.contains("text") && filename.contains(".txt")) {
            img.setBackgroundResource(R.drawable.text);
        } else if (type.contains("pdf")) {
            img.setBackgroundResource(R.drawable.pdf);
        } else if (type.contains("powerpoint") && filename.endsWith(".ppt")) {
            img.setBackgroundResource(R.drawable.ppt);
        } else if (type.contains("powerpoint") && filename.contains(".pptx")) {
            img.setBackgroundResource(R.drawable.pptx);
        } else if (type.contains("word") && filename.endsWith(".doc")) {
            img.setBackgroundResource(R.drawable.doc);
        } else if (type.contains("word") && filename.contains(".docx")) {
            img.setBackgroundResource(R.drawable.docx);
        } else if (type.contains("excel") && filename.contains(".xls")) {
            img.setBackgroundResource(R.drawable.xlsfile);
        } else if (type.contains("excel") && filename.contains(".xlsx")) {
            img.setBackgroundResource(R.drawable.xlsfile);
        } else {
            img.setBackgroundResource(R.drawable.unknow_format);
        }
    }
}
