/*
 * Base fragment that inflates the layout a subclass names, runs initViews then initData once the
 * host activity is created, and calls releaseResources when its view is destroyed. Every
 * startActivity and startActivityForResult overload first checks network availability: with no
 * network it shows a toast from str_no_network and never launches the intent. It also serves as a
 * RequestCallback whose host context is the attached activity. A result with request code 32 is
 * forwarded to onResultReceived.
 */
package com.quaritix.gphmart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.request.RequestCallback
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.ToastHelper

abstract class BaseFragment : Fragment(), RequestCallback{

    abstract @LayoutRes fun getLayoutResId(): Int

    override fun getHostContext(): Context? {
        return activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews runs before initData, so a subclass's data setup finds its views already
        // prepared.
        initViews()
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 32 reaches onResultReceived; every other code stops after the super
        // call.
        if (requestCode == 32) {
            onResultReceived()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    abstract fun initData()

    open fun initViews(){
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, so subclasses free their resources once the view
        // teardown has started.
        releaseResources()
    }

    override fun startActivity(intent: Intent?) {
        // activity!! throws a NullPointerException when the fragment is not attached to an
        // activity.
        if (!NetworkUtils.isNetworkAvailable(activity!!)) {
            showToast(resources.getString(R.string.str_no_network))
            return
        }
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (!NetworkUtils.isNetworkAvailable(activity!!)) {
            showToast(resources.getString(R.string.str_no_network))
            return
        }
        super.startActivityForResult(intent, requestCode)
    }

    fun showToast(msg:String?){
        // A null message is shown as the literal text "null".
        ToastHelper.showToast(activity,msg?:"null")
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (!NetworkUtils.isNetworkAvailable(activity!!)) {
            showToast(resources.getString(R.string.str_no_network))
            return
        }
        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (!NetworkUtils.isNetworkAvailable(activity!!)) {
            showToast(resources.getString(R.string.str_no_network))
            return
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    open fun onResultReceived(){

    }
    abstract fun releaseResources()

}
