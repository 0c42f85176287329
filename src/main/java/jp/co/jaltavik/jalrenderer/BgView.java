/*
 * Draws a star background image on a SurfaceView. The PNG asset is decoded when the surface is
 * created, scaled and painted once its size is known, and recycled when the surface is destroyed.
 */
package jp.co.jaltavik.jalrenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

import jp.co.norvolin.flightnavi.util.Logger;

public class BgView extends SurfaceView implements SurfaceHolder.Callback{
	
	 private SurfaceHolder holder;
	 private Context context=null;
	 /**
	  * Null until loadimage succeeds and again after surfaceDestroyed; surfaceChanged draws
	  * nothing while it is null.
	  */
	 private Bitmap spaceImg = null;
	
     public BgView(Context context) {
		super(context);
		this.context=context;
		holder = getHolder();
		holder.addCallback(this);
	}

     public BgView(Context context, AttributeSet attrs) {
 		super(context, attrs);
 		this.context=context;
 		holder = getHolder();
 		holder.addCallback(this);
 	}

    public BgView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context=context;
		holder = getHolder();
		holder.addCallback(this);

	}
		

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if(spaceImg!=null){

		Canvas canvas = holder.lockCanvas();
		spaceImg.copy(spaceImg.getConfig(), true);
		int max = Math.max(canvas.getWidth(), canvas.getHeight());
		// Scales to a square whose side is the longer canvas edge, drawn from the top-left, so on
		// a 1080×1920 canvas the 1920×1920 image runs past the right edge. Each later size change
		// rescales this result, not the decoded asset.
		spaceImg = Bitmap.createScaledBitmap(spaceImg, max, max, false);
		canvas.drawBitmap(spaceImg, 0, 0, null);
		holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		loadimage();	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(spaceImg!=null){
		spaceImg.recycle();
		spaceImg=null;
		}
	}

	
	private void loadimage(){
		if(context==null)return;
		if(spaceImg!=null){
			// Recycles any earlier bitmap first so a re-created surface does not hold two decoded
			// copies.
			if(!spaceImg.isRecycled())spaceImg.recycle();
			spaceImg=null;
		}
		InputStream in=null;
		try {
			in = context.getAssets().open("bg_star_2048x1536.png");
			if(spaceImg==null)spaceImg = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
		    // A failed asset open only logs; spaceImg stays null and nothing is drawn.
		    Logger.d(e);
		}
		
	}

}
