/*
 * Caches bitmaps for image views: message photos and setWeiboPhoto images keyed by file path, and
 * head photos keyed by username, so repeated binds skip decoding. Each set method checks its map
 * first. On a miss it decodes from disk, shapes the bitmap and stores it. Head photos cache a
 * placeholder with a flag so that it can be swapped out once the user's file appears.
 * clearPhotoCache recycles everything and empties all three maps.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

import net.cylalix.app.eyu.jiaxiaobang.R;

public class UserPhotoCacheManager {

    /**
     * Pairs a cached bitmap with isDefault, which marks the placeholder head so that lookups know
     * to check the disk again for a real photo.
     */
    private class PhotoCache {
	private Bitmap bmp;
	private boolean isDefault;

	public PhotoCache() {

	}

	public PhotoCache(Bitmap bmp, boolean isDefault) {
	    this.bmp = bmp;
	    this.isDefault = isDefault;
	}

	public Bitmap getBmp() {
	    return bmp;
	}

	public void setBmp(Bitmap bmp) {
	    this.bmp = bmp;
	}

	public boolean isDefault() {
	    return isDefault;
	}

	public void setDefault(boolean flag) {
	    this.isDefault = flag;
	}

	/**
	 * This recycles only a live bitmap, and it nulls the field, so a repeated call does nothing.
	 */
	public void clearPhotoCache() {
	    if (this.bmp != null && !this.bmp.isRecycled()) {
		this.bmp.recycle();
		this.bmp = null;
	    }
	}
    }

    /**
     * Keys are weak, so an entry can be dropped once its key string is not referenced elsewhere;
     * every lookup miss therefore falls back to loading from disk.
     */
    private Map<String, PhotoCache> headPhotoMap = new WeakHashMap<String, PhotoCache>();
    private Map<String, Bitmap> msgPhotoMap = new WeakHashMap<String, Bitmap>();
    private Map<String, Bitmap> weiboPhotoMap = new WeakHashMap<String, Bitmap>();

    private Context context;

    public UserPhotoCacheManager(Context context) {
	super();
	this.context = context;
    }

    public void setUserMsgPhoto(ImageView img, String path) {
	// The literal "null" is treated like a missing path, so a path built from a null value shows
	// the default image.
	if (path != null && !path.equals("") && !path.equals("null")) {
	    Bitmap photo = msgPhotoMap.get(path);
	    if (photo != null) {
		img.setImageBitmap(photo);
	    } else {
		Bitmap photo2 = BitmapFactory.decodeFile(path);
		// A failed decode caches nothing, so the next call tries the file again.
		if (photo2 == null) {
		    img.setImageResource(R.drawable.login_user_default);
		    return;
		}
		Bitmap rphoto = roundCorners(photo2);
		img.setImageBitmap(rphoto);
		msgPhotoMap.put(path, rphoto);
	    }
	} else {
	    img.setImageResource(R.drawable.login_user_default);
	}
    }
    
    public void setWeiboPhoto(ImageView img, String path) {
	if (path != null && !path.equals("") && !path.equals("null")) {
	    Bitmap photo = weiboPhotoMap.get(path);
	    if (photo != null) {
		img.setImageBitmap(photo);
	    } else {
		ImageFile imageFile = new ImageFile(path);
		photo = imageFile.getBitmapSample(-1, 240 * 240);
		img.setImageBitmap(photo);
		weiboPhotoMap.put(path, photo);
	    }
	} else {
	    img.setImageResource(R.drawable.login_user_default);
	}
    }

    public void setPersonHeadPhoto(ImageView img, String username) {
	// The head photo is read from the user photo directory plus username plus ".jpg", and each
	// head method rebuilds this same path.
	String path = LocalFileControl.getInstance(context).getUserPhotoPath() + username + ".jpg";
	File personHeadFile = new File(path);
	PhotoCache photoCache = headPhotoMap.get(username);
	if (photoCache != null) {
	    // A cached placeholder is not final: once the user's file exists, it is decoded, rounded
	    // and replaces the placeholder. A cached real photo is used without checking the file, so
	    // an updated file needs reloadUserHeadPhoto.
	    if (photoCache.isDefault()) {
		if (!personHeadFile.exists()) {
		    img.setImageBitmap(photoCache.getBmp());
		} else {
		    Bitmap photo = BitmapFactory.decodeFile(path);
		    Bitmap rphoto = roundCorners(photo);
		    headPhotoMap.put(username, new PhotoCache(rphoto, false));
		    img.setImageBitmap(rphoto);
		}
	    } else {
		img.setImageBitmap(photoCache.getBmp());
	    }

	} else {
	    if (!personHeadFile.exists()) {
		Bitmap photo = getDefaultFriendHeadPhoto();
		headPhotoMap.put(username, new PhotoCache(photo, true));
		img.setImageBitmap(photo);
	    } else {
		Bitmap rphoto = BitmapFactory.decodeFile(path);
		rphoto = roundCorners(rphoto);
		headPhotoMap.put(username, new PhotoCache(rphoto, false));
		img.setImageBitmap(rphoto);
	    }
	}
    }

    public void setUserHeadPhoto(ImageView img, String username) {
	PhotoCache photoCache = headPhotoMap.get(username);
	// Only a real photo is reused. A cached placeholder is rebuilt on every call here, which
	// creates a new default bitmap each time.
	if (photoCache != null && !photoCache.isDefault()) {
	    img.setImageBitmap(photoCache.getBmp());
	} else {
	    String path = LocalFileControl.getInstance(context).getUserPhotoPath() + username + ".jpg";
	    File personHeadFile = new File(path);
	    if (personHeadFile.exists()) {
		Bitmap photo = BitmapFactory.decodeFile(path);
		Bitmap rphoto = roundCorners(photo);

		img.setImageBitmap(rphoto);
		headPhotoMap.put(username, new PhotoCache(rphoto, false));
	    } else {
		Bitmap photo = getDefaultFriendHeadPhoto();
		img.setImageBitmap(photo);
		headPhotoMap.put(username, new PhotoCache(photo, true));
	    }
	}
    }

    public void reloadUserCachePhoto(final String key) {

	reloadUserHeadPhoto(key);
    }

    /**
     * Rebuilds the cache entry from disk without touching any view, so the next set call shows the
     * result. Unlike the set methods, it also rounds the placeholder.
     */
    public void reloadUserHeadPhoto(String username) {
	String path = LocalFileControl.getInstance(context).getUserPhotoPath() + username + ".jpg";
	File personHeadFile = new File(path);
	PhotoCache cache = headPhotoMap.get(username);

	PhotoCache pcc = null;
	if (personHeadFile.exists()) {
	    Bitmap photo = BitmapFactory.decodeFile(path);
	    Bitmap rphoto = roundCorners(photo);
	    pcc = new PhotoCache(rphoto, false);
	} else {
	    Bitmap photo = getDefaultFriendHeadPhoto();
	    Bitmap rphoto = roundCorners(photo);
	    pcc = new PhotoCache(rphoto, true);
	}
	headPhotoMap.put(username, pcc);

    }

    private Bitmap getDefaultFriendHeadPhoto() {
	// 默认的好友头像
	return ImageUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.ico_user_default));
    }

    // 清除头像缓存
    public void clearPhotoCache() {
	// Every cached bitmap is recycled before the maps are cleared. Call this only after views stop
	// showing these bitmaps, because a recycled bitmap can no longer be drawn.
	Iterator<Entry<String, PhotoCache>> headIter = headPhotoMap.entrySet().iterator();
	while (headIter.hasNext()) {
	    Entry<String, PhotoCache> entry = headIter.next();
	    PhotoCache photoCache = entry.getValue();
	    if (photoCache != null) {
		photoCache.clearPhotoCache();
	    }
	}

	headPhotoMap.clear();

	Iterator<Entry<String, Bitmap>> photoIter = msgPhotoMap.entrySet().iterator();
	while (photoIter.hasNext()) {
	    Entry<String, Bitmap> entry = photoIter.next();
	    Bitmap bmp = entry.getValue();
	    if (bmp != null && !bmp.isRecycled()) {
		bmp.recycle();
	    }
	}

	msgPhotoMap.clear();
	
	Iterator<Entry<String, Bitmap>> weiboPhotoIter = weiboPhotoMap.entrySet().iterator();
	while (weiboPhotoIter.hasNext()) {
	    Entry<String, Bitmap> entry = weiboPhotoIter.next();
	    Bitmap bmp = entry.getValue();
	    if (bmp != null && !bmp.isRecycled()) {
		bmp.recycle();
	    }
	}

	weiboPhotoMap.clear();

    }
    
    public static Bitmap roundCorners(Bitmap bitmap) {
	// ARGB_8888 keeps the alpha channel that the transparent corners need.
	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(output);

	final int color = 0xff424242;
	final Paint paint = new Paint();
	final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	final RectF rectF = new RectF(rect);
	// The radius is fixed in pixels whatever the image size.
	final float roundPx = 20;

	paint.setAntiAlias(true);
	canvas.drawARGB(0, 0, 0, 0);
	paint.setColor(color);
	// This paints an opaque rounded mask; only its alpha matters, not its grey colour.
	canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the 20 px
	// radius stay transparent and a 40x40 image comes out as a circle.
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	canvas.drawBitmap(bitmap, rect, rect, paint);

	return output;
    }
}
