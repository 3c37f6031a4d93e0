package com.daldarel.manager;

import android.util.Log;

import com.daldarel.model.DiskEntity;
import com.daldarel.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DiskManager {

	
	private ArrayList<DiskEntity> mDisks = new ArrayList<DiskEntity>();
	
	/**
	 * Created lazily on the first getInstance call and shared after that.
	 */
	private static DiskManager mDiskManager;
	
	private DiskManager()
	{
		
	}
	
	public static DiskManager getInstance()
	{
		if (mDiskManager == null) {
			mDiskManager = new DiskManager();
		}
		return mDiskManager;
	}
	
	/*get the OTG disk information  return String*/
	public String HTTPGetOTGInfo(String url){
		String content = null;  
        HttpClient client = new DefaultHttpClient(); 
        try { 
        	// Sets a connect timeout of 4000 ms and a read timeout of 5000 ms, so an unreachable
        	// device fails within seconds.
        	client.getParams().setParameter("http.connection.timeout", 4000);
        	client.getParams().setParameter("http.socket.timeout", 5000);
        	HttpGet get = new HttpGet(url);  
        	HttpResponse repResponse = client.execute(get);  
            if(repResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
            	HttpEntity entity = repResponse.getEntity();  
            	InputStream is = entity.getContent();  
                // The "\\A" delimiter makes next() return the whole body as one token; an empty
                // body throws, and the catch turns that into a null result.
                content = new Scanner(is,"utf-8").useDelimiter("\\A").next(); 
                Log.e("pzx", "download content   ===> " + content);
                is.close();
            }  
        } catch (Exception e) {  
        	e.printStackTrace();
        } finally {
        	// Closes the connection, and with it the body's stream when the read above threw.
        	client.getConnectionManager().shutdown();
        }  
        	// Returns null on any non-200 status or error.
        	return content;  
	}
	
	
	/*send form parameters by post to OTG. */
	public boolean HTTPPostOTGInfo(String serverURL,List<NameValuePair> parameters){
        HttpPost httpRequest = new HttpPost(serverURL);  
		HttpClient httpClient = new DefaultHttpClient();
        try {
			// Parameters are form-encoded as UTF-8; any error or non-200 status returns false.
			HttpEntity httpentity = new UrlEncodedFormEntity(parameters,"UTF-8");
			httpRequest.setEntity(httpentity);
			HttpResponse response = httpClient.execute(httpRequest);  
	        if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
	        	return true;
	        }  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
        return false;		
	}
	
	/*parse the device information into the disk list */
	public ArrayList<DiskEntity> getDiskInfo(String content){
		// The same list object is cleared and refilled, so a list returned earlier changes as
		// well; null content leaves it empty.
		mDisks.clear();
		if(null != content){
			// Each record is "device,name,free,total" and records are separated by "<br>\n"; a
			// record with fewer than four fields throws ArrayIndexOutOfBoundsException.
			String[] disks = content.split("<br>\n");
			
			for (int i = 0; i < disks.length; i++) {
				String[] info = disks[i].split(",");
				String diskName = info[1];
				String diskType;
				// The disk name stored below is this type: a name containing " MicroSD" gives
				// "Micro SD", one containing " SD" gives "SD", and anything else gives "USB".
				if(diskName.contains(" MicroSD")){
					diskType = "Micro SD";
				}else if(diskName.contains(" SD")){
					diskType = "SD";
				}else{
					diskType = "USB";
				}
				// For example, "/dev/sdb1" becomes "sdb1", which is used as the folder under /mnt.
				String diskPath = info[0].replace("/dev/","");
				String diskFreeSpace = info[2];
				String diskTotalSpace = info[3];
				DiskEntity disk = new DiskEntity();
				disk.setDiskName(diskType);
				disk.setDiskPath(diskPath);
				disk.setDiskFreeSpace(diskFreeSpace);
				disk.setDiskTotalSpace(diskTotalSpace);
				mDisks.add(disk);
			}
			return mDisks;
		}
		return null;
	}
	
	
	/* return the OTG path of the given disk type. */
	public String getDiskUrl(String type){
		String url = null;
		for (int i = 0; i < mDisks.size(); i++) {
			DiskEntity disk = mDisks.get(i);
			String name = disk.getDiskName();
			String path = disk.getDiskPath();
			if(type.equals(name)){
				url = "smb://" + Constants.ROUTER_HOST + "/mnt/"+path+File.separator;
			}
		}
		return url;
	}
	
	/*return an array list of all OTG DIR*/
	public ArrayList<String> getAllDiskUrl(){
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < mDisks.size(); i++) {
			DiskEntity disk = mDisks.get(i);
			String path = disk.getDiskPath();
			String url = "smb://" + Constants.ROUTER_HOST + "/mnt/"+path+File.separator;
			urls.add(url);
		}
		return urls;
	}
}
