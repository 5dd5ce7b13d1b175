/*
 * Wraps a Dialog that shows a loading layout with optional tip text. `showLoading` and
 * `closeLoading` do nothing once the owning activity is finishing. Touching outside never cancels
 * it, while the back key cancels it unless `setLoadingCancelable(false)` is used. Each dismissal
 * is passed to one registered listener, except a dismissal that comes within 800 ms of the
 * previous one, which is swallowed.
 */
package cneb.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.R;

public class LoadingDialog {  
	private Dialog pd;
	private TextView tishi;
	/**
	 * Null keeps the layout's own text visible. An empty string hides the tip view entirely.
	 */
	private String tishiStr=null;
	/**
	 * Holds the time of the last dismissal, not of a click, for the 800 ms check in the dismiss
	 * listener.
	 */
	private long mlastClickTime=0;
	
    private Activity mActivity;
    
    private OnDismissListener mDismissListener;
     
    public LoadingDialog(Activity acti)
    {
    	mActivity = acti;
    	initDialog(acti);
    }
    
	public LoadingDialog(Activity acti,String tipText)
    {
    	// Set before `initDialog` so that the tip text is applied while the layout is built.
    	tishiStr = tipText;
    	mActivity = acti;
    	initDialog(acti);
    }
    
    public void showLoading()
    {
    	showLoading(null);
    }
    
    public void showLoading(Activity currentActivity)
    {
    	// Skips the call if the dialog is already showing, so repeated calls do not stack dialogs.
    	if(mActivity != null&&!mActivity.isFinishing()&&!pd.isShowing())
    	{
    		pd.show();
    	}
    }
    
    public void closeLoading()
    {
    	if(mActivity != null&&!mActivity.isFinishing())
    	{
    		pd.dismiss();
    	}
    }
    
    public void setOnCancelListener(DialogInterface.OnCancelListener l)
    {
		pd.setOnCancelListener(l);
    }
    
    public void setLoadingCancelable(boolean cancelable)
    {
    	pd.setCancelable(cancelable);
    }
    
    public void registOnDismissListener(OnDismissListener listener)
    {
    	mDismissListener = listener;
    }
    
    private void initDialog(Activity acti)
    { 
    	// The layout is inflated and bound once, here. Later tip changes go through `setTiShiYu`,
    	// which updates the same TextView.
    	pd = new Dialog(acti,R.style.loading_dialog);
		pd.setCanceledOnTouchOutside(false);
		
		View viewContent = LayoutInflater.from(acti).inflate(R.layout.common_loading_dialog, null);
		tishi = (TextView)viewContent.findViewById(R.id.emptyText);
        if(tishiStr!=null)
        {
        	tishi.setText(tishiStr);
	        if(tishiStr.length()==0)
	        {
	        	tishi.setVisibility(View.GONE);
	        }
	        else
	        {
	        	tishi.setVisibility(View.VISIBLE);
	        }
        }
        else
        {
        	tishi.setVisibility(View.VISIBLE);
        }
         
        viewContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        pd.setContentView(viewContent);
        
        pd.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
				long mCurrentUpdTime = System.currentTimeMillis();
				// Dismissals at t = 1000 ms and t = 1500 ms are 500 ms apart, so the second one is
				// not forwarded. The stamp still moves to 1500, so a third dismissal at 2200 ms is
				// also swallowed.
				if(mCurrentUpdTime-mlastClickTime>800)
				{
					if (mDismissListener != null)
						mDismissListener.onDismiss();
				}
				mlastClickTime = mCurrentUpdTime;
			}
		}); 
    }
    
    /**
     * Unlike construction, a null tip here shows the `common_loading` string instead of keeping
     * the layout text.
     */
    public void setTiShiYu(String tipText)
    {
    	tishiStr = tipText;
        if(tishiStr!=null)
        {
        	tishi.setText(tishiStr);
	        if(tishiStr.length()==0)
	        {
	        	tishi.setVisibility(View.GONE);
	        }
	        else
	        {
	        	tishi.setVisibility(View.VISIBLE);
	        }
        }
        else
        {            
        	tishi.setText(R.string.common_loading);
        	tishi.setVisibility(View.VISIBLE);
        }
    }
    
    public interface OnDismissListener
    {
    	public void onDismiss();
    }
}
