/*
 * Downloads a file from a URL over plain HTTP into the shared temporary download folder and opens
 * it, or shows the OTG download failure message. DownFile first empties the folder with
 * deleteAllPrev, then issues a GET through a fresh DefaultHttpClient, and copies the body only
 * when the status is 200. onPostExecute decides from the downloadSuccess field, not from the
 * Boolean passed to it, which is always true.
 */
package com.daldarel.util;

import android.content.Context;
import android.os.AsyncTask;

import com.daldarel.manager.SambaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFileToLocalToOpen extends
      AsyncTask<String, String, Boolean>
{
   private String mFileName;
   private Context mContext;
   private boolean downloadSuccess = false;

   public DownloadFileToLocalToOpen(String filename, Context context)
   {
      this.mFileName = filename;
      this.mContext = context;
   }

   /**
    * False when SambaManager.SDCARD is null; otherwise true unless an exception is caught,
    * including when the folder does not exist, so DownFile can still go on and create it.
    */
   public boolean deleteAllPrev()
   {
      boolean result = false;
      if (SambaManager.SDCARD == null)
      {
         downloadSuccess = false;
      }
      else
      {
         try
         {
            File file = new File(SambaManager.FileDownTemploadPath);
            if (file.isDirectory())
            {
               File[] childFile = file.listFiles();
               if (childFile == null || childFile.length == 0)
               {
                  return true;
               }
               for (File f : childFile)
               {
                  f.delete();
               }
            }

            result = true;

         }
         catch (Exception e)
         {
            e.printStackTrace();

         }
      }
      return result;
   }

   @Override
   protected Boolean doInBackground(String... params)
   {
      {
         // params[0] is the URL; the destination folder is always
         // SambaManager.FileDownTemploadPath.
         String path = params[0];
         DownFile(path, SambaManager.FileDownTemploadPath, mFileName);
         return true;
      }
   }

   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();
      CommonHelper.showProgress(mContext, "Loading...", false, null);
   }

   @Override
   protected void onPostExecute(Boolean result)
   {
      CommonHelper.closeProgress();
      if (downloadSuccess)
      {
         OpenFile.getInstance(mContext).openFile(
               new File(SambaManager.FileDownTemploadPath, mFileName));
      }
      else
      {
         CommonHelper.showLongToast(mContext,
               Constants.DOWNLOAD_FAIL_FROM_OTG);
      }
      super.onPostExecute(result);
   }

   private static File resolveInDir(String dirPath, String name)
         throws IOException
   {
      File file = new File(dirPath, name);
      String dir = new File(dirPath).getCanonicalPath();
      String target = file.getCanonicalPath();
      if (!target.startsWith(dir.endsWith(File.separator) ? dir : dir
            + File.separator))
      {
         throw new IOException("Invalid file name: " + name);
      }
      return file;
   }

   public boolean DownFile(String url, String path, String name)
   {
      downloadSuccess = deleteAllPrev();
      if (downloadSuccess)
      {
         HttpClient client = new DefaultHttpClient();
         FileOutputStream fos = null;
         try
         {
            // Both timeouts are 10000 ms, one for connecting and one for waiting on data.
            // 连接时间
            client.getParams().setParameter("http.connection.timeout", 10000);
            // 数据传输时间
            client.getParams().setParameter("http.socket.timeout", 10000);
            HttpGet get = new HttpGet(url);
            HttpResponse repResponse = client.execute(get);
            // Any other status, such as 404 or 206, marks failure without reading the body.
            if (repResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {

               HttpEntity entity = repResponse.getEntity();
               InputStream is = entity.getContent();

               File file = resolveInDir(path, name);
               // 判断文件夹是否存在,如果不存在则创建文件夹
               if (!file.exists())
               {
                  // Reached when the file is absent; deleteAllPrev may have passed on a missing
                  // folder, so it is created here before writing.
                  File f = new File(path);
                  if (!f.exists())
                  {
                     f.mkdirs();
                  }
               }
               else
               {
                  // An existing file of the same name is removed before the new copy is written.
                  file.delete();
               }
               fos = new FileOutputStream(file);
               int ch = 0;
               // A 1 MB buffer allocated per download; each write covers only the ch bytes the
               // last read returned.
               byte[] buf = new byte[1024 * 1024];
               while ((ch = is.read(buf)) != -1)
               {
                  fos.write(buf, 0, ch);
               }
               fos.flush();
               if (fos != null)
               {
                  fos.close();
               }

               // The finally block still runs after this return and shuts down the client;
               // downloadSuccess keeps the true set by deleteAllPrev.
               return true;

            }
            else
            {
               downloadSuccess = false;
            }
         }
         catch (Exception e)
         {
            downloadSuccess = false;
            e.printStackTrace();
         }
         finally
         {
            // Closes the connection and the response's stream, and the file if the copy threw.
            client.getConnectionManager().shutdown();
            try
            {
               // On success fos is already closed, and closing a FileOutputStream a second time
               // has no effect.
               if (fos != null)
               {
                  fos.close();
               }
            }
            catch (IOException e)
            {
            }
         }

      }

      // Reached on every failure path; the outcome for onPostExecute is in downloadSuccess.
      return false;
   }
}
