/*
 * Runs a two-step runtime permission flow. requestPermissions collects the permissions not yet
 * granted and asks for them in one system request, or reports success at once when none are
 * missing. handleRequestResult, fed the system's answer, splits refusals into denied and needing
 * rationale, then calls exactly one callback. Both steps return silently on a null activity. All
 * callback methods except showRationaleMessage default to doing nothing.
 */
package com.quaritix.gphmart.e

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object  PermissionHelper{
    /**
     * 请求权限结果回调的接口
     */
    interface PermissionCallback {
        /**
         * 用户授权返回如果申请（已经申请、将会申请）的权限都已经授权将会调用
         *
         * @param requestCode 申请requestCode
         */
        fun onPermissionsGranted(requestCode:Int) {}

        fun onPermissionsDenied(requestCode:Int, permissions:List<String>) {}

        /**
         * 给予用户拒绝授予的权限的解释。这是在弹出的授权对话框中用户点击了拒绝，然后在下次访问申请权限的时候会调用。
         */
        fun showRationaleMessage(rationale:String?)

        fun onPermissionsNeedRationale(requestCode:Int, permissions:List<String>) {}
    }

    /**
     * 申请权限
     */
    fun requestPermissions(activity:Activity?, callback:PermissionCallback, permissions:Array<String>, requestCode:Int) {
        if (activity == null) {
            return
        }

        val permissionList = ArrayList<String>()
        //遍历permissions
        for (permission in permissions) {
            val checkedPermission = ContextCompat.checkSelfPermission(activity, permission)
            //如果没有授权，则添加到权限需要集合，一次性申请需要请求的权限
            if (checkedPermission == PackageManager.PERMISSION_DENIED) {
                permissionList.add(permission)
            }
        }

        // Below API 23 no request is made and onPermissionsGranted is called even when
        // permissionList is not empty.
        if(Build.VERSION.SDK_INT>=23 && permissionList.isNotEmpty()){
            // Only the first missing permission decides the rationale; the message is shown in
            // addition to the request, not in place of it.
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,permissionList[0])
            if(shouldShowRationale){
                callback.showRationaleMessage("\u8bf7\u5f00\u901a\u76f8\u5173\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u672c\u5e94\u7528\uff01")
            }
            //申请权限
            ActivityCompat.requestPermissions(activity, permissionList.toTypedArray(), requestCode)
        }else{
            callback.onPermissionsGranted(requestCode)
        }
    }

    fun handleRequestResult(activity: Activity?, callback:PermissionCallback, permissions:Array<String>, grantResults:IntArray, requestCode:Int) {
        if (activity == null) {
            return
        }
        val denied = ArrayList<String>()
        val need = ArrayList<String>()
        val shouldShows = ArrayList<Boolean>(permissions.size)
        // Read after the dialog closes: a refused permission with no rationale to show usually
        // means the user asked not to be prompted again.
        permissions.forEach { shouldShows.add(ActivityCompat.shouldShowRequestPermissionRationale(activity,it)) }
        var index = 0
        // Walks grantResults by index into permissions; if grantResults is empty, both lists stay
        // empty and onPermissionsGranted is called.
        for (result in grantResults) {
            // Example: results [GRANTED, DENIED] with rationale [false, true] put only the second
            // permission in need.
            if (result != PackageManager.PERMISSION_GRANTED && !shouldShows[index]) {
                denied.add(permissions[index])
            }else if(result != PackageManager.PERMISSION_GRANTED){
                need.add(permissions[index])
            }
            ++index
        }
        // Any permanent denial takes precedence, so permissions needing rationale are not reported
        // in the same call.
        if (denied.size > 0) {
            callback.onPermissionsDenied(requestCode, denied)
        } else if(need.size > 0){
            callback.onPermissionsNeedRationale(requestCode, need)
        }else{
            callback.onPermissionsGranted(requestCode)
        }
    }


}
