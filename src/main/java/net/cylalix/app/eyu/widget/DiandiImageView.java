/*
 * ImageView that shows a user's head picture by number and keeps a local JPEG file as a cache. A
 * file younger than three minutes is shown through ImageLoader. An older file is deleted and the
 * picture is fetched with QueryHeadManager, whose callback decodes the returned bytes, writes them
 * back to the same path and displays them. An error with a message, or an empty result, falls back
 * to the default user icon. The two display methods differ in the display options used for cached
 * files and in whether the fetched result is checked against the latest request.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.cylalix.app.eyu.entity.UserHeadLogo;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.QueryHeadManager;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;

 /**    
 * 带缓存的下载头像ImageView
 */  
public class DiandiImageView extends ImageView {
	
	/**
	 * Self-reference so the anonymous listeners can pass this view to ImageLoader.
	 */
	private DiandiImageView webImageView = null;
	/**
	 * Id most recently requested for this view.
	 */
	private String currentNo = null;
	public DiandiImageView(Context context) {
		this(context, null);
	}

	public DiandiImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiandiImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		webImageView = this;
	}
	
	public void displayImage(final String diandiNo){
		currentNo = diandiNo;
		// The cache path is the user photo directory, plus the number, plus ".jpg"; the callbacks
		// build the same path to write the fetched picture.
		final String photoPath = LocalFileControl.getInstance(getContext()).getUserPhotoPath()+diandiNo+".jpg";
        File file = new File(photoPath);
        // 1000*60*3 ms is three minutes. A file modified 2 minutes ago is reused, while one
        // modified 4 minutes ago is deleted and fetched again.
        if(file.exists() && (System.currentTimeMillis()-file.lastModified())<1000*60*3){
    		String url = ("file://"+photoPath);
    		ImageLoader.getInstance().displayImage(url, webImageView, EyuApplication.displayOptions(true,false));	
        }else{
            if(file.exists()){
            	file.delete();
            }
        	QueryHeadManager manager = new QueryHeadManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserHeadLogo>() {

				@Override
				public void OnStart() {
					
				}

				@Override
				public void OnError(String msg) {
					// An empty or null message leaves the current image unchanged.
					if(!TextUtils.isEmpty(msg))
						ImageLoader.getInstance().displayImage("drawable://ico_user_default", webImageView, EyuApplication.displayOptions(false,false));
				}

				@Override
				public void OnEnd(UserHeadLogo entity) {
                    if(entity!=null){
                    	String photoPath = LocalFileControl.getInstance(getContext()).getUserPhotoPath()+diandiNo+".jpg";
                    	byte[] mContent = entity.getSmallLogo();
                    	Bitmap d = bytes2Bimap(mContent); 
                    	ImageFile imgFile = new ImageFile();
                    	imgFile.writeBitmapToFile(d, photoPath, Bitmap.CompressFormat.JPEG, 1024*50);
                    	// The request may finish after this view was asked for another number, as
                    	// happens in a reused list row; the bitmap is then only cached, not shown.
                    	if(TextUtils.equals(diandiNo, currentNo))
                    		setImageBitmap(d);
                    }else{
                    	
                    	ImageLoader.getInstance().displayImage("drawable://ico_user_default", webImageView, EyuApplication.displayOptions(false,false));
                    }
				}
			});
			manager.queryHead(diandiNo);
        }
	}
	
	public void displayWeiboImage(final String diandiNo){
		currentNo = diandiNo;
		final String photoPath = LocalFileControl.getInstance(getContext()).getUserPhotoPath()+diandiNo+".jpg";
        File file = new File(photoPath);
        if(file.exists() && (System.currentTimeMillis()-file.lastModified())<1000*60*3){
    		String url = ("file://"+photoPath);
    		// Same flow as displayImage, except that the second display option is true for cached
    		// files.
    		ImageLoader.getInstance().displayImage(url, webImageView, EyuApplication.displayOptions(true,true));	
        }else{
            if(file.exists()){
            	file.delete();
            }
        	QueryHeadManager manager = new QueryHeadManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserHeadLogo>() {

				@Override
				public void OnStart() {
					
				}

				@Override
				public void OnError(String msg) {
					if(!TextUtils.isEmpty(msg))
						ImageLoader.getInstance().displayImage("drawable://ico_user_default", webImageView, EyuApplication.displayOptions(false,false));
				}

				@Override
				public void OnEnd(UserHeadLogo entity) {
                    if(entity!=null){
                    	String photoPath = LocalFileControl.getInstance(getContext()).getUserPhotoPath()+diandiNo+".jpg";
                    	byte[] mContent = entity.getSmallLogo();
                    	Bitmap d = bytes2Bimap(mContent); 
                    	ImageFile imgFile = new ImageFile();
                    	imgFile.writeBitmapToFile(d, photoPath, Bitmap.CompressFormat.JPEG, 1024*50);
                    	setImageBitmap(d);
                    }else{
                    	
                    	ImageLoader.getInstance().displayImage("drawable://ico_user_default", webImageView, EyuApplication.displayOptions(false,false));
                    }
				}
			});
			manager.queryHead(diandiNo);
        }
	}
	
	/**
	 * 字节数组转图片
	 */
	public Bitmap bytes2Bimap(byte[] b) {
	    // An empty array yields null without calling the decoder.
	    if (b.length != 0) {
	        return BitmapFactory.decodeByteArray(b, 0, b.length);
	    }
	    else {
	        return null;
	    }
	}

}
