/*
 * Static helpers that check network connectivity through ConnectivityManager and delete a cached
 * file by path.
 */
package com.fennolio.handler.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;

public class Tool {
    /*
     * 检查网络状态
     */
	public static boolean isConnectInternet(Context context){
		// Stays false when the service is missing, there is no active network, or it is not
		// connected.
		boolean netstate = false;
		ConnectivityManager cntmng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cntmng != null) {
			NetworkInfo netInfo = cntmng.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				netstate = true;
			}
		}
		return netstate;
	}

    // 判断当前网络信号是否为wifi
	public boolean isConnectWifi(Context context) {

	    ConnectivityManager cntmng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cntmng.getActiveNetworkInfo();
        // This is an instance method, so callers need a Tool object.
        boolean connectflag = false;

        if(netinfo != null && netinfo.isConnected()){
        	// Mobile and other network types give false even when connected.
        	if(netinfo.getType() == ConnectivityManager.TYPE_WIFI){
        		connectflag = true;
        	}
        }

        return connectflag;
    }
    
    // clear cached crop file
    public static boolean clearCachedCropFile(String path) {

        // Ends true only when the delete succeeds; a null path, a missing file or a failed delete
        // all give false.
        boolean success = false;

        if (path != null) {

            File file = new File(path);
            if (file.exists()) {
                success = file.delete();
                if (success) {
                    Log.i("dvu","Cached crop file cleared.");
                } else {
                    Log.e("dvu","Failed to clear cached crop file.");
                }
            } else {
                Log.w("dvu","file does not exist.");
            }

        }

        return success;
    }

}
