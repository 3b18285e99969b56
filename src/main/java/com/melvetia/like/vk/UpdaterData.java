/*
 * Keeps a singleton list of UpdateDataInteface listeners and fans out refresh events to them.
 * Registration and removal are synchronized on the instance; a refresh copies the list under the
 * same lock and posts the calls to a Handler, so listeners run later on the caller's looper thread
 * rather than inside refreshDataInActivities.
 */
package com.melvetia.like.vk;

import android.os.Handler;

import com.melvetia.like.vk.loader.RefreshObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdaterData {
    
    private static UpdaterData updaterData=new UpdaterData(); 
    
    /**
     * Public raw list; the synchronized methods only protect access made through them. Duplicates
     * are allowed, so a listener added twice is notified twice.
     */
    public List intefaces=new ArrayList (); 
    
    private UpdaterData(){
        
    }
    
    public static UpdaterData getInstance(){
        return updaterData;
    }
    
    public synchronized void addUpdateVkDataInteface(UpdateDataInteface vkData){
        intefaces.add(vkData);
    }
    
    public synchronized void clear(){
        intefaces.clear();
    }

    /**
     * Removes only the first matching entry.
     */
    public synchronized void removeUpdateVkDataInteface(UpdateDataInteface vkData){
        intefaces.remove(vkData);
    }
    
    public synchronized void refreshDataInActivities(final RefreshObject refreshObject, final Object... param){
       
        // snapshot so listeners can be added or removed while notifying
        final List list=new ArrayList ();
        list.addAll(intefaces);
        
        // A Handler built with no arguments binds to the current thread's Looper, so this method
        // must run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                
                Iterator iterator=list.iterator();
                
                while (iterator.hasNext()) {
                    UpdateDataInteface updateDataInteface = (UpdateDataInteface) iterator.next();
                    // Null entries, which add accepts, are skipped.
                    if(updateDataInteface!=null){
                        updateDataInteface.dataWasUpdated(refreshObject, param);
                    }
                }
                
            }

        });
        
    }

}
