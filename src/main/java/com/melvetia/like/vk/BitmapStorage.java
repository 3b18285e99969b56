/*
 * Keeps a process-wide singleton that holds up to ten decoded bitmaps in memory by key and writes
 * bitmaps as JPEG files under the app's internal files directory. The in-memory map and the
 * ordered key list change together under the shared sync lock, so the list mirrors the map with
 * the oldest key first. Files written by saveBitmapLocale are not added to the memory cache.
 */
package com.melvetia.like.vk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapStorage {
    
    private static BitmapStorage bitmapStorage=new BitmapStorage();
    
    /**
     * Key to bitmap; raw types, so getBitmap casts on read.
     */
    private HashMap hashMap=new HashMap (); 
    
    /**
     * Same keys as hashMap in insertion order, index 0 oldest; used only to pick which entry to
     * evict.
     */
    private List keys=new ArrayList ();
    
    public static final int MAX_SIZE=10;

    public static final String PATH_FOR_SAVE_IMAGES="/Fizruk/Likes/";
    
    /**
     * Guards hashMap and keys as one unit; being public, callers can also hold it across several
     * calls.
     */
    public Object sync=new Object();


    private BitmapStorage(){
        
    }
    
    public synchronized static BitmapStorage getInstance(){
        return bitmapStorage;
    }
    
    /**
     * Returns null for a key never saved or already evicted.
     */
    public Bitmap getBitmap(String key){
        synchronized (sync) {
            return (Bitmap)hashMap.get(key);
        }
    }
    
    public void saveBitmapMemory(String key, Bitmap bitmap){
        
        synchronized (sync) {
            // Evicts before inserting, so the map never exceeds MAX_SIZE. The oldest key goes
            // first: with 10 entries, the 11th put drops keys[0]. A key saved again moves to the
            // newest place and evicts nothing.
            if(hashMap.containsKey(key)){
                keys.remove(key);
            }else if(hashMap.size()==MAX_SIZE){
                Log.d("remove", (String)keys.get(0));
                hashMap.remove(keys.get(0));
                keys.remove(0);
                
            }
            
            hashMap.put(key, bitmap);
            keys.add(key);
        }
    }
    
    /**
     * Exceptions inside are printed and swallowed, so a caller can't tell whether the file was
     * written.
     */
    public void saveBitmapLocale(String fileName, Bitmap bitmap, Context context){
        FileOutputStream out=null;
        try {
            try {         
                String externDir = getFullPathForSaveLikesImages(context);
                File dir = new File(externDir);
                
                dir.mkdirs();
            
                File newFile=new File(dir, fileName);
                // An existing file is deleted; the output stream then creates it fresh either way.
                if(newFile.exists()){
                    newFile.delete();
                }else{
                    newFile.createNewFile();
                }
                
                out=new FileOutputStream(newFile);
                // Quality 100 is the maximum JPEG quality, whatever format the source image had.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Log.d("saveBitmapLocale", "Finish");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Catching Throwable also absorbs the null out left when an exception hits before the
            // stream opens, and the repeat close after a successful write.
            try{out.close();} catch(Throwable ignore) {}
        }
    }

    /**
     * getAbsolutePath has no trailing separator, so the constant's leading slash joins the parts
     * and its trailing slash lets file names be appended directly.
     */
    public static String getFullPathForSaveLikesImages(Context context) {
        return context.getFilesDir().getAbsolutePath() + PATH_FOR_SAVE_IMAGES;
    }

}
