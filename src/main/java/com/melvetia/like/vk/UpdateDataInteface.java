/*
 * Callback that UpdaterData invokes on each registered listener after a refresh, passing the
 * refresh object and any extra parameters.
 */
package com.melvetia.like.vk;

import com.melvetia.like.vk.loader.RefreshObject;

public interface UpdateDataInteface {
    
    public void dataWasUpdated(RefreshObject refreshObject, Object... param);

}
