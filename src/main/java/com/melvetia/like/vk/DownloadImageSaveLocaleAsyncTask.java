/*
 * Fetches one image on a background thread and stores it as a JPEG in the app's files directory.
 * The URL is first looked up in BitmapStorage's memory cache; only a miss triggers a download,
 * decode and file write under the name given to the constructor.
 */
package com.melvetia.like.vk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageSaveLocaleAsyncTask extends AsyncTask<String, Integer, Bitmap>{

    private String fileName=null;
    
    private Context mContext=null;
    
    public DownloadImageSaveLocaleAsyncTask(String fileName, Context mContext) {
        this.fileName=fileName;
        this.mContext=mContext;
    }
    
    /**
     * Only urls[0] is used. A cache hit returns that bitmap with no network access or file write,
     * and this task never adds to the memory cache.
     */
    protected Bitmap doInBackground(String... urls) {
        String url=urls[0];
        Bitmap bitmap=BitmapStorage.getInstance().getBitmap(url);
        
        if(bitmap==null){
            InputStream in=null;
            try {
                in=new URL(url).openStream();
                // decodeStream returns null when the data can't be decoded as an image.
                bitmap=BitmapFactory.decodeStream(in);
                 BitmapStorage.getInstance().saveBitmapLocale(fileName, bitmap, mContext);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }finally{
                if(bitmap!=null){
                    bitmap.recycle();
                }
                try{in.close();} catch(Throwable ignore) {}
            }
            
        }
        
        return bitmap;
        
    }
}
