/*
 * Shows music tracks passed in by the launching intent as a grid, sorted by name, size or
 * extension, and lets the user play one or select several to copy or delete. getIntentValues turns
 * the parallel PATHS, SIZES and IDS arrays into mMusicList. Every index in mUploadListPositions
 * and every flag in mChecked refers to a position in that list, and mChecked is shared with the
 * grid adapter. Copying fills the static CopyFileAsyncTask list; deleting runs
 * DeleteFileAsyncTask, which reports back through refreshCategory so deleted tracks are removed
 * and broadcast. Sorting and grid redraws go through refreshData, which posts to a main-thread
 * handler.
 */
package com.daldarel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldarel.adapter.MusicGridAdater;
import com.daldarel.manager.CopyFileAsyncTask;
import com.daldarel.manager.DeleteFileAsyncTask;
import com.daldarel.manager.SambaManager;
import com.daldarel.model.CopyFileBean;
import com.daldarel.model.DeleteFileBean;
import com.daldarel.model.MusicBean;
import com.daldarel.util.CommonHelper;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements IRefresh so the DeleteFileAsyncTask started in deleteSelectedFiles can hand its
 * per-file results back to refreshCategory.
 */
public class MusicGridActivity extends BaseDrawerActivity implements DeleteFileAsyncTask.IRefresh {
    private GridView mGridView;
    private MusicGridAdater mGridAdapter;
    /**
     * Selection mode: decides whether a grid tap toggles a check or plays the track, and which
     * items onPrepareOptionsMenu shows.
     */
    private boolean isSelect;
    MenuItem menuSelect, menuSelectAll, menuUnselectAll, menuPaste, menuDelete, menuCopy, menuCopyToLocal,
            menuCopyToOtg, menuCopyToGoogleDrive, menuCopyToDropbox, menuCancel, menuNewFolder, menuSortBy;

    /**
     * Selected indexes into mMusicList, in the order they were tapped, or ascending after
     * selectAll; the copy and delete methods read tracks in this order.
     */
    private ArrayList<Integer> mUploadListPositions = new ArrayList<Integer>();
    /**
     * When true, tapped paths go through SambaManager.smbUrlToHttp before playback, and copy or
     * delete jobs are tagged "otg" instead of "local".
     */
    private boolean isDriver;
    private String mCurrentDisk;

    public static MusicGridActivity mMusicGridActivity = null;

    private List<String> mMusicPaths = new ArrayList<String>();
    private ArrayList<Long> mMusicSizes = new ArrayList<Long>();
    private ArrayList<Integer> mMusicIds = new ArrayList<Integer>();
    private ArrayList<MusicBean> mMusicList = new ArrayList<MusicBean>();
    private String mComparatorType = "Name";
    /**
     * One flag per entry of mMusicList, held by the adapter too, so it must be refilled in place
     * and resized whenever the list changes.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_music_grid, null, false);
        mainLayout.addView(v);
        // Static reference to the live instance, overwritten on each onCreate and cleared in
        // onDestroy.
        mMusicGridActivity = this;
        getIntentValues();
        registerViews();
        registerListeners();
        initCheckData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this instance's own reference is dropped, so a newer screen stays reachable.
        if (mMusicGridActivity == this) {
            mMusicGridActivity = null;
        }
    }

    @Override
    public void refreshCategory(boolean status, ArrayList<String> deletedFilesList) {
        if (status) {
            ArrayList<String> deletePaths = new ArrayList<String>();
            // Entry i of deletedFilesList is read as the result for the track at
            // mUploadListPositions.get(i), the order in which deleteSelectedFiles built the delete
            // list. Only "true" entries count as deleted.
            for (int i = 0; i < deletedFilesList.size(); i++) {
                if (deletedFilesList.get(i).equalsIgnoreCase("true")) {
                    int pos = mUploadListPositions.get(i);
                    String path = mMusicList.get(pos).getFilePath();
                    deletePaths.add(path);
                }
            }
            // deletePaths holds only the successfully deleted files
            for (int k = 0; k < deletePaths.size(); k++) {
                for (int l = 0; l < mMusicList.size(); l++) {
                    String musicPath = mMusicList.get(l).getFilePath();
                    String deletePath = deletePaths.get(k);
                    if (musicPath.equalsIgnoreCase(deletePath)) {
                        // Removal goes by path, ignoring case, and stops at the first match, so
                        // each deleted path removes at most one track.
                        mMusicList.remove(l);
                        break;
                    }
                }
            }
            // Receivers of this broadcast get only the paths that were actually deleted, which may
            // be fewer than were selected.
            Intent i = new Intent("PHOTOS_DEL_UPDATE");
            i.putStringArrayListExtra("PHOTOS_DEL_LIST", deletePaths);
            sendBroadcast(i);
            isSelect = false;
            mUploadListPositions.clear();
            // The list is now shorter, so mChecked is rebuilt to the new length before the adapter
            // reads it again.
            initCheckData(false);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry i of PATHS, SIZES and IDS together describe one track, so SIZES and IDS must be at
     * least as long as PATHS for the loop below. Every track gets the same "bucket" extra.
     */
    public void getIntentValues() {
        Intent intent = getIntent();
        if (intent != null) {
            mMusicPaths = new ArrayList<String>(
                    Arrays.asList(intent.getStringArrayExtra("PATHS")));

            long[] sizesArray = intent.getLongArrayExtra("SIZES");
            mMusicSizes = new ArrayList<Long>(sizesArray.length);
            for (long size : sizesArray) {
                mMusicSizes.add(size);
            }

            int[] idsArray = intent.getIntArrayExtra("IDS");
            mMusicIds = new ArrayList<Integer>(idsArray.length);
            for (int id : idsArray) {
                mMusicIds.add(id);
            }
            isDriver = intent.getBooleanExtra("DRIVER", false);
            mCurrentDisk = intent.getStringExtra("currentDisk");
        }

        if (mMusicPaths != null && mMusicPaths.size() > 0) {
            for (int i = 0; i < mMusicPaths.size(); ++i) {
                MusicBean music = new MusicBean();
                music.setId(mMusicIds.get(i));
                music.setSize(mMusicSizes.get(i));
                music.setFilePath(mMusicPaths.get(i));
                music.setFileName(CommonHelper.getFileName(mMusicPaths.get(i)));
                music.setBucketName(getIntent().getStringExtra("bucket"));
                mMusicList.add(music);
            }
        }

        // refreshData only posts a message, so calling it here before registerViews creates the
        // adapter works: the message is handled on the main thread after onCreate returns.
        refreshData();
    }

    public void registerViews() {
        mGridView = (GridView) findViewById(R.id.musicmain_gridview);
        // The adapter gets the same mMusicList and mChecked objects, so changes made in this class
        // show after notifyDataSetChanged.
        mGridAdapter = new MusicGridAdater(this, isDriver, mMusicList, mChecked);
        mGridView.setAdapter(mGridAdapter);
    }

    public void registerListeners() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mMusicList.get(position).getFilePath();
                if (isSelect) {
                    // The check icon is found by position: child 1 of the RelativeLayout that is
                    // child 0 of the item's LinearLayout. A change to the item layout must keep
                    // that shape or this cast fails.
                    ImageView check = (ImageView) ((RelativeLayout) ((LinearLayout) view).getChildAt(0))
                            .getChildAt(1);
                    if (mChecked.get(position)) {
                        check.setBackgroundDrawable(null);
                        mChecked.set(position, false);
                        // The Integer cast makes this remove by value, not by index: for position
                        // 3 it drops the entry equal to 3 wherever it sits in the list.
                        mUploadListPositions.remove((Integer) position);
                    } else {
                        check.setBackgroundResource(R.drawable.icon_choice);
                        mChecked.set(position, true);
                        mUploadListPositions.add(position);
                    }
                } else {
                    Uri uri;
                    if (isDriver) {
                        uri = Uri.parse(CommonHelper.encodeString(SambaManager.smbUrlToHttp(path), "utf-8"));
                    } else {
                        File file = new File(path);
                        uri = Uri.fromFile(file);
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "audio/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MusicGridActivity.this, "Unable to play",
                                1000).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.context_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select: {
                isSelect = true;
                return false;
            }
            case R.id.select_all: {
                selectAll();
                return false;
            }
            case R.id.unselect_all: {
                isSelect = false;
                mUploadListPositions.clear();
                initCheckData(false);
                mGridAdapter.notifyDataSetChanged();
                return false;
            }
            case R.id.delete: {
                // Deletion needs at least one selected track and a confirmation; Cancel also
                // leaves selection mode and clears every check.
                if (mUploadListPositions.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to delete?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteSelectedFiles();
                                }
                            });

                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    isSelect = false;
                                    mUploadListPositions.clear();
                                    initCheckData(false);
                                    mGridAdapter.notifyDataSetChanged();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(this, "Please select files to delete", Toast.LENGTH_LONG).show();
                }
                return false;
            }
            case R.id.copy: {
                if (mUploadListPositions.size() > 0) {
                    copySelectedFiles();
                } else {
                    Toast.makeText(this, "Please select files to copy", Toast.LENGTH_LONG).show();

                }
                return false;
            }
            // Works like copy, but after filling the copy list it opens the local file screen
            // through CommonHelper; the other copy_to cases do the same for their own targets.
            case R.id.copy_to_local: {
                if (mUploadListPositions.size() > 0) {
                    copySelectedFiles();
                    CommonHelper.goToAllFilesLocal(MusicGridActivity.this);
                } else {
                    Toast.makeText(this, "Please select files to copy", Toast.LENGTH_LONG).show();

                }
                return false;
            }
            case R.id.copy_to_otg: {
                if (mUploadListPositions.size() > 0) {
                    copySelectedFiles();
                    CommonHelper.goToAllFilesOTG(MusicGridActivity.this);
                } else {
                    Toast.makeText(this, "Please select files to copy", Toast.LENGTH_LONG).show();
                }
                return false;
            }
            case R.id.copy_to_googledrive: {
                if (mUploadListPositions.size() > 0) {
                    copySelectedFiles();
                    CommonHelper.goToGoogleDrive(MusicGridActivity.this);
                } else {
                    Toast.makeText(this, "Please select files to copy", Toast.LENGTH_LONG).show();
                }
                return false;
            }
            case R.id.copy_to_dropbox: {
                if (mUploadListPositions.size() > 0) {
                    copySelectedFiles();
                    CommonHelper.goToDropbox(MusicGridActivity.this);
                } else {
                    Toast.makeText(this, "Please select files to copy", Toast.LENGTH_LONG).show();
                }
                return false;
            }
            case R.id.sortBy: {
                showSortByAlert();
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are taken by index, so these thirteen positions must match the order of items in
        // R.menu.context_menu.
        menuSelect = menu.getItem(0);
        menuSelectAll = menu.getItem(1);
        menuUnselectAll = menu.getItem(2);
        menuPaste = menu.getItem(3);
        menuDelete = menu.getItem(4);
        menuCopy = menu.getItem(5);
        menuCopyToLocal = menu.getItem(6);
        menuCopyToOtg = menu.getItem(7);
        menuCopyToGoogleDrive = menu.getItem(8);
        menuCopyToDropbox = menu.getItem(9);
        menuCancel = menu.getItem(10);
        menuNewFolder = menu.getItem(11);
        menuSortBy = menu.getItem(12);
        // Paste, cancel, new folder, both cloud copies and sort are hidden on every call, in
        // either mode.
        menuPaste.setVisible(false);
        menuCancel.setVisible(false);
        menuNewFolder.setVisible(false);

        menuCopyToGoogleDrive.setVisible(false);
        menuCopyToDropbox.setVisible(false);

        menuSortBy.setVisible(false);

        // Outside selection only menuSelect shows; while selecting, menuCopyToLocal also shows, but
        // only for OTG.
        if (isSelect == false) {
            menuSelect.setVisible(true);
            menuSelectAll.setVisible(false);
            menuUnselectAll.setVisible(false);
            menuDelete.setVisible(false);
            menuCopy.setVisible(false);
            menuCopyToLocal.setVisible(false);
            menuCopyToOtg.setVisible(false);
        } else {
            menuSelect.setVisible(false);
            menuSelectAll.setVisible(true);
            menuUnselectAll.setVisible(true);
            menuDelete.setVisible(true);
            menuCopy.setVisible(true);
            if (isDriver) {// App is in otg
                menuCopyToLocal.setVisible(true);
            } else {
                menuCopyToLocal.setVisible(false);
            }
            menuCopyToOtg.setVisible(true);
        }
        return true;
    }

    /**
     * Fills positions 0 to size-1 in ascending order and checks every flag; it does not set
     * isSelect itself.
     */
    private void selectAll() {
        mUploadListPositions.clear();
        for (int i = 0; i < mMusicList.size(); i++)
            mUploadListPositions.add(i);
        initCheckData(true);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Clears and refills the same list rather than making a new one, because the adapter holds
     * this exact object.
     */
    private void initCheckData(boolean check) {
        mChecked.clear();
        for (int i = 0; i < mMusicList.size(); i++) {
            mChecked.add(i, check);
        }
    }

    /**
     * Passes the selection to CopyFileAsyncTask through its static fields. It clears the previous
     * list, marks the copy as not completed and records the source as "otg" or "local". It then
     * adds one non-directory bean with an empty destination for each selected track. Selection
     * mode ends afterwards.
     */
    public void copySelectedFiles() {
        CopyFileAsyncTask.isCopyCompleted = false;
        if (isDriver) {
            CopyFileAsyncTask.copiedFrom = "otg";
        } else {
            CopyFileAsyncTask.copiedFrom = "local";
        }
        CopyFileAsyncTask.mSelectedFile.clear();
        for (int i = 0; i < mUploadListPositions.size(); i++) {
            CopyFileBean fileBean = new CopyFileBean();
            fileBean.setFileName(mMusicList.get(mUploadListPositions.get(i)).getFileName());
            fileBean.setFileSize(mMusicList.get(mUploadListPositions.get(i)).getSize());
            fileBean.setFileSourcePath(mMusicList.get(mUploadListPositions.get(i)).getFilePath());
            fileBean.setIsDir(false);
            fileBean.setFileDestinationPath("");
            CopyFileAsyncTask.mSelectedFile.add(fileBean);
        }
        isSelect = false;
        mUploadListPositions.clear();
        initCheckData(false);
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second Back leaves the screen.
        if (isSelect) {
            isSelect = false;
            mUploadListPositions.clear();
            initCheckData(false);
            mGridAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the delete list in mUploadListPositions order, which refreshCategory relies on when
     * it maps result i back to a track, so the selection must stay unchanged until the task
     * reports back.
     */
    public void deleteSelectedFiles() {
        ArrayList<DeleteFileBean> mDeleteList = new ArrayList<DeleteFileBean>();
        for (int i = 0; i < mUploadListPositions.size(); i++) {
            DeleteFileBean fileBean = new DeleteFileBean();
            fileBean.setId(mMusicList.get(mUploadListPositions.get(i)).getId());
            fileBean.setFileName(mMusicList.get(mUploadListPositions.get(i)).getFileName());
            fileBean.setFileSourcePath(mMusicList.get(mUploadListPositions.get(i)).getFilePath());
            mDeleteList.add(fileBean);
        }
        if (isDriver) {
            DeleteFileAsyncTask task = new DeleteFileAsyncTask(this,
                    mDeleteList, "otg", true);
            task.execute(new String[]{""});
        } else {
            DeleteFileAsyncTask task = new DeleteFileAsyncTask(this,
                    mDeleteList, "local", true);
            task.execute(new String[]{""});
        }
    }

    public void setComparator(String comparator) {
        mComparatorType = comparator;
    }

    /**
     * Empty or unknown types fall back to name order: for "Date" the switch reaches default and
     * comparatorName is returned.
     */
    public Comparator<MusicBean> getComparator() {
        if (TextUtils.isEmpty(mComparatorType)) {
            mComparatorType = "Name";
        }
        switch (mComparatorType) {
            case "Name":
                return comparatorName;
            case "Size":
                return comparatorSize;
            case "Category":
                return comparatorCategory;
            default:
                break;
        }
        return comparatorName;
    }

    private Comparator<MusicBean> comparatorName = new Comparator<MusicBean>() {
        public int compare(MusicBean f1, MusicBean f2) {
            // Lowercasing both names makes the order ignore case: "abc" sorts before "Bcd".
            return f1.getFileName().toLowerCase().compareTo(f2.getFileName().toLowerCase());
        }
    };

    private Comparator<MusicBean> comparatorSize = new Comparator<MusicBean>() {
        public int compare(MusicBean f1, MusicBean f2) {
            return Long.compare(f1.getSize(), f2.getSize());
        }
    };
    /**
     * Orders by extension first, then by name within one extension. "b.mp3" comes before "a.wav"
     * because mp3 sorts before wav, while "a.mp3" comes before "b.mp3".
     */
    private Comparator<MusicBean> comparatorCategory = new Comparator<MusicBean>() {
        public int compare(MusicBean f1, MusicBean f2) {
            String extensionF1 = CommonHelper.getFileExtension(
                    CommonHelper.getFileName(f1.getFilePath()));
            String extensionF2 = CommonHelper.getFileExtension(
                    CommonHelper.getFileName(f2.getFilePath()));
            int returnValue;

            if (extensionF1.equalsIgnoreCase(extensionF2)) {
                returnValue = f1.getFileName().toLowerCase().compareTo(f2.getFileName().toLowerCase());
            } else {
                returnValue = extensionF1.toLowerCase().compareTo(extensionF2.toLowerCase());
            }

            return returnValue;
        }
    };

    public void showSortByAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort By");
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // These indexes assume Constants.SORT_BY_ITEMS lists Name, Size and Category in that
        // order; an unknown type leaves item 0 checked.
        int positionChecked = 0;
        switch (mComparatorType) {
            case "Name": {
                positionChecked = 0;
            }
            break;
            case "Size": {
                positionChecked = 1;
            }
            break;
            case "Category": {
                positionChecked = 2;
            }
            break;
            default:
                break;
        }
        builder.setSingleChoiceItems(Constants.SORT_BY_ITEMS, positionChecked, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its label text, not by its index, and each one resorts
                // the list at once.
                switch (Constants.SORT_BY_ITEMS[which]) {
                    case "Name": {
                        setComparator("Name");
                        dialog.cancel();
                        refreshData();
                    }
                    break;
                    case "Size": {
                        setComparator("Size");
                        dialog.cancel();
                        refreshData();
                    }
                    break;
                    case "Category": {
                        setComparator("Category");
                        dialog.cancel();
                        refreshData();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resets the sort type to name without resorting; the new order applies on the next
     * refreshData.
     */
    public void updateValues() {
        mComparatorType = "Name";
    }

    /**
     * Created during construction on the main thread, so messages run there: what 1 redraws the
     * grid, and what 2 toasts the file name carried in obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    mGridAdapter.notifyDataSetChanged();
                }
                break;
                case 2: {

                    String fileName = (String) msg.obj;
                    CommonHelper.showShortToast(MusicGridActivity.this, fileName
                            + " done!");
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Sorts mMusicList in place with the current comparator, then posts message 1 so the grid
     * redraws on the handler's thread.
     */
    public void refreshData() {
        Collections.sort(mMusicList, getComparator());
        mHandler.sendEmptyMessage(1);
    }
}
