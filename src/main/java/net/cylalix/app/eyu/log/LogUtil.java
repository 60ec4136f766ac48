/*
 * Writes debug messages under the tag "lsw" through android.util.Log, only while isEnable is true.
 */
package net.cylalix.app.eyu.log;

import android.util.Log;

/**
 * 打印日志
 *
 */
public class LogUtil {

    static boolean isEnable = true;

    /**
     *
     *  使用lsw打印日志
     *
     * @param msg
     */
    public static void lsw(String msg){
        if (isEnable) {
            Log.d("lsw", msg);
        }
    }

}
