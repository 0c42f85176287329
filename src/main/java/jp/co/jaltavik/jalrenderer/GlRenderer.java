/*
 * Draws an interactive globe for a GLSurfaceView, with pins, route arcs and airplane paths drawn
 * by native code, and converts between latitude/longitude, points on the unit sphere and screen
 * pixels. The constructor decodes three asset images and hands them to native code;
 * onSurfaceCreated sets GL state and lighting, and onSurfaceChanged stores the frustum and
 * viewport that getWorldPoint needs before it answers. The setter methods build float arrays into
 * lists guarded by drawLock, which onDrawFrame holds while passing the lists to the native draws.
 * Camera state lives in a SceneState: onDrawFrame advances the opening animation, idle spin and
 * drag inertia from it, and the touch and projection methods rebuild the same matrices from it.
 */
package jp.co.jaltavik.jalrenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.norvolin.flightnavi.util.Logger;

class GlRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "GlRenderer";

	ListenerInf listener;
	SceneState scnsta;
	/**
	 * Guards pinobj, alxyz and apxyz: the setters and clear() change them only while holding it,
	 * and onDrawFrame holds it while passing the three lists to native drawing, so a list never
	 * changes in the middle of a frame.
	 */
	Object drawLock = new Object();

	/**
	 * With w = 1 this is a positional light; onSurfaceCreated sets it while the modelview matrix
	 * is still the GL default identity, so the light sits at (0,0,2) in eye space and stays with
	 * the camera rather than turning with the globe.
	 */
	private float[] light0_position = {0.0f, 0.0f, 2.0f, 1.0f };
    private float[] light0_ambient = {1.0f, 1.0f, 1.0f, 1.0f };
    /**
     * Zero specular with full white ambient means no highlights; lit colour comes from ambient
     * plus diffuse only.
     */
    private float[] light0_specular = {0.0f, 0.0f, 0.0f, 1.0f };
    private float[] light0_diffuse = {1.0f, 1.0f, 1.0f, 1.0f };

    int xyp[] = {0, 0};
    boolean xyflg;

    /**
     * Decoded asset image: pixels holds width*height ARGB ints in row-major order, as filled by
     * loadTexture.
     */
    class AssetsImage {
    	int[] pixels;
    	int width;
    	int height;
    }

    /**
     * Frustum bounds and viewport size saved by onSurfaceChanged, so getWorldPoint and
     * getScreenPoint can rebuild the same projection that GL uses.
     */
    double zNear;
    double zFar;
    double vtop;
    double vbottom;
    double vleft;
    double vright;
    int _width;
    int _height;

    /**
     * One pin: a position plus two angles taken from SetPinObj's array; the list of these goes to
     * NativePinDraw each frame.
     */
    class PinObject {
    	float x, y, z;
        float xr, yr;

        PinObject(float _x, float _y, float _z, float _xr, float _yr) {
        	x = _x;
        	y = _y;
        	z = _z;
        	xr = _xr;
        	yr = _yr;
        }
    }

    /**
     * Next id handed out by setAirPlane; it runs 0..100000 and then restarts at 0.
     */
    int airplaneID = 0;

    class AirLineObject {
        float x, y, z;
    }

    // 座標をpolarからrectangular
    public float[] CoordinatesPolarToRectangular(double lati, double longi) {
        // Turns latitude/longitude in degrees into a point on the unit sphere with +y at the north
        // pole. lati_A is the colatitude (90 - lati in both branches), and the two longi branches
        // differ by 360, so either gives the same angle. Example lat 0, lon 0: lati_A = 90,
        // longi_A = -180, giving (-1, 0, 0). Slots 3 and 4 hold two angles in degrees, hence five
        // slots.
        double lati_A;
        double longi_A;

        if( lati > 0 ) lati_A = 90 - lati;
        else lati_A = 90 + Math.abs(lati);

        if( longi > 0 ) longi_A = 180 - longi;
        else longi_A = -(180 - Math.abs(longi));

        lati_A = ( lati_A*Math.PI )/180;
        longi_A = ( longi_A*Math.PI )/180;

        float ret[] = new float[5];

        ret[0] = (float)(Math.sin(lati_A) * Math.cos(longi_A));
        ret[1] = (float)(Math.cos(lati_A));
        ret[2] = (float)(Math.sin(lati_A) * Math.sin(longi_A));

        // ret[4] is the point's angle from +z in degrees, made positive when the longitude lies
        // beyond ±90 and negative otherwise.
        float wtmp = Math.abs( (float)((Math.atan2(Math.sqrt(Math.pow(ret[0],2) + Math.pow(ret[1],2)), ret[2] )*180)/Math.PI ) );
        if( longi > 90 || longi < -90 ) ret[4] = wtmp;
        else ret[4] = -wtmp;

        // wtmp is the angle from +y, the colatitude, and both branches below reduce to wtmp - 90,
        // so ret[3] is minus the latitude: lat 35 gives wtmp 55 and ret[3] = -35.
        wtmp = Math.abs( (float)((Math.atan2(Math.sqrt( Math.pow(ret[2],2) + Math.pow(ret[0],2) ), ret[1] )*180)/Math.PI));
        if( wtmp >= 90 ) ret[3] = wtmp - 90;
        else if( wtmp < 90 ) ret[3] = -(90-wtmp);

        return ret;
    }

    // world座標をpolarに
    public float[] CoordinatesRectangularToPolar(float _x, float _y, float _z) {
        // Inverse of CoordinatesPolarToRectangular for a unit-sphere point: v is the colatitude
        // from y, u comes from x scaled back by the ring radius sin v, and the sign of z picks the
        // longitude's side. Example (-0.707, 0, 0.707): v = 90, lati = 0; u = -45, longi = (90 -
        // 45) * 1 = 45, matching what lat 0, lon 45 maps to.
        float u, v;

        v = (float)Math.acos(_y);
        u = (float)Math.asin(_x/Math.sin(v));

        v = (float)((v*180)/Math.PI);
        u = (float)((u*180)/Math.PI);

        float lati;
        float longi;
        if(v == 0) lati = 0;
        else lati = 90 - v;

        if(u != 0) longi = (90 + u)*(_z/Math.abs(_z));
        else longi = 0;
        return new float[]{ lati, longi };
    }


    /**
     * On IOException the texture keeps pixels null and a size of 0, and those values reach
     * NativeReadTexture.
     */
    private void loadTexture(final Context context, final String file_name, AssetsImage texture) {
    	// inScaled = false keeps the bitmap at the file's pixel size instead of a density-scaled
    	// size, and ARGB_8888 gives 32-bit pixels for getPixels.
    	try {

    		BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream is = context.getAssets().open(file_name);
        	Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        	is.close();
            texture.width = bitmap.getWidth();
            texture.height = bitmap.getHeight();

            // Get pixel
            int[] pixels = new int[texture.width * texture.height];
            texture.pixels = pixels;
            // Stride equals width, so rows are packed back to back in the array.
            bitmap.getPixels(pixels, 0, texture.width, 0, 0, texture.width, texture.height);
    	} catch (IOException e) {
    		Logger.d(e);
    	}
    }

    /**
     * Same decode as the overload above but hands back the Bitmap itself; returns null when the
     * asset cannot be opened.
     */
    private Bitmap loadTexture(final Context context, final String file_name) {
        try {

        	BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream is = context.getAssets().open(file_name);
        	Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        	is.close();
        	return bitmap;
        } catch (IOException e) {
            Logger.d(e);
        }
        return null;
    }

    ArrayList<PinObject> pinobj = new ArrayList<PinObject>();

    /**
     * Expects at least five floats, x, y, z and two angles, the same layout
     * CoordinatesPolarToRectangular returns. Pins accumulate until clear().
     */
    public void SetPinObj(float[] data) {
    	synchronized(drawLock) {
    		pinobj.add(new PinObject(data[0], data[1], data[2], data[3], data[4]));
    	}
    }

    /**
     * Receives the three decoded images in the order the constructor loads them: map, pin,
     * airplane.
     */
    private native int NativeReadTexture(int[] pix0, int pwide0, int phigh0, int[] pix1, int pwide1, int phigh1, int[] pix2, int pwide2, int phigh2);
    private native void NativeInitSphere();
    private native void NativeInitTexture();
    private native void NativeSphereDraw();
    private native void NativePinDraw(ArrayList<PinObject> list);
    private native void NativeAirPlaneDraw(ArrayList<float[]> list, ListenerInf listener);
    private native void NativeAirPlaneDraw2(ArrayList<float[]> list, ListenerInf listener, float verticalRote, float earthRote);
    private native void NativeLineDraw(ArrayList<float[]> list);

    /**
     * Each entry is one route of 31 xyz points (93 floats) built by setAirLine.
     */
    ArrayList<float[]> alxyz = new ArrayList<float[]>();
    /**
     * Each entry is 99 floats from setAirPlane: a 6-float header followed by 31 xyz points.
     */
    ArrayList<float[]> apxyz = new ArrayList<float[]>();

    // 始発終着を2定する。
    // 引数はpolarの経緯度
    public int setAirPlane(double startLat, double startLon, double endLat, double endLon) {
    	// Builds a quadratic Bezier arc of 31 points from start to end, prefixes a header and
    	// returns the id stored there. Everything runs under drawLock because the array is added
    	// to apxyz before it is filled.
    	synchronized(drawLock) {

	    	float sp[] = CoordinatesPolarToRectangular(startLat, startLon);
	    	float fp[] = CoordinatesPolarToRectangular(endLat, endLon);

	    	// 連続している点の数を計算
	    	double dd = 100 * Math.acos( sp[0]*fp[0] +  sp[1]*fp[1] +  sp[2]*fp[2] );
	    	int pointnum = (int)(dd) * 6;

	    	// '極'を求める
	    	double Mx = (sp[0] + fp[0])/2;
	    	double My = (sp[1] + fp[1])/2;
	    	double Mz = (sp[2] + fp[2])/2;
	    	double dm = Math.sqrt(Math.pow(Mx, 2) + Math.pow(My, 2) + Math.pow(Mz, 2));

	    	// 点と点のposotionはいくつか
	    	int position = pointnum / 21;
	    	// Layout: 6 header floats, then 31 points * 3 = 93, which is 99 in total.
	    	float xyz[] = new float[99];
	    	apxyz.add(xyz);

	    	// Header: xyz[2] is the position count above, xyz[3] the id, xyz[4] a fixed 0.4,
	    	// xyz[5] atan2 of the latitude and longitude differences in radians.
	    	xyz[0] = 0;
	    	xyz[1] = 0;
	    	xyz[2] = position;
	    	// modifify offset ID
	    	airplaneID = airplaneID <= 100000 ? airplaneID : 0;
	    	xyz[3] = airplaneID++;
	    	xyz[4] = 0.4f;
	    	xyz[5] = (float)Math.atan2( endLat - startLat, endLon - startLon );

	    	// second order bezier curves
	    	// 2次ベジェ曲線で空パスを描く。
	    	int ip = 6;
	    	for(double t=0;t<30;t++) {
	    		double px = Math.pow((1-t/30.0), 2) * sp[0] +
	    				2*(t/30.0)*(1-(t/30.0))*((Mx/dm)*(2.12-dm)) +
	    				Math.pow((t/30.0), 2)*fp[0];
	    		double py = Math.pow((1-t/30.0), 2) * sp[1] +
	    				2*(t/30.0)*(1-(t/30.0))*((My/dm)*(2.12-dm)) +
	    				Math.pow((t/30.0), 2)*fp[1];
	    		double pz = Math.pow((1-t/30.0), 2) * sp[2] +
	    				2*(t/30.0)*(1-(t/30.0))*((Mz/dm)*(2.12-dm)) +
	    				Math.pow((t/30.0), 2)*fp[2];

	    		double dx, dy, dz;
	    		double dbc = Math.sqrt(Math.pow(px, 2) + Math.pow(py, 2) + Math.pow(pz, 2));
	    		// Samples that dip inside the sphere are pushed out to radius 1; the lap loop
	    		// below rescales every inner point anyway.
	    		if( dbc < 1 ) {
	    			dx = px/dbc;
	    			dy = py/dbc;
	    			dz = pz/dbc;
	    		}
	    		else {
	    			dx = px;
	    			dy = py;
	    			dz = pz;
	    		}

	    		xyz[ip++] = (float)dx;
	    		xyz[ip++] = (float)dy;
	    		xyz[ip++] = (float)dz;
	    	}
	    	xyz[ip++] = fp[0];
	    	xyz[ip++] = fp[1];
	    	xyz[ip++] = fp[2];

	    	// 頂点までの長さ標準化
	    	float lap[] = { 1, 1.008518F, 1.015555F, 1.020518F, 1.023703F, 1.026F, 1.028F, 1.029962F,
	    			1.031851F, 1.033629F, 1.035333F, 1.036925F, 1.038296F, 1.039259F, 1.039777F, 1.039925F,
	    			1.039777F, 1.039259F, 1.038296F, 1.036925F, 1.035333F, 1.033629F, 1.031851F, 1.029962F,
	    			1.028F, 1.026F, 1.023703F, 1.020518F, 1.015555F, 1.008518F, 1 };

	    	// Points 0 and 30 keep their unit length; each inner point i is scaled from its own
	    	// length to lap[i]. mp skips the 6-float header.
	    	for(int i=1;i<30;i++) {
	    		int mp = 3*i + 6;
	    		float da = (xyz[mp]*xyz[mp] + xyz[mp+1]*xyz[mp+1] + xyz[mp+2]*xyz[mp+2]);
	    		xyz[mp]   *= (lap[i] / (float)Math.sqrt(da));
	    		xyz[mp+1] *= (lap[i] / (float)Math.sqrt(da));
	    		xyz[mp+2] *= (lap[i] / (float)Math.sqrt(da));
	    	}

	    	// Smoothing runs after the rescale, so the final radii can differ slightly from lap.
	    	moveAve(xyz, 31, 6);

	    	return (int)xyz[3];
    	}
    }

    /**
     * In-place three-point average over length xyz points starting at off; the first and last
     * points stay fixed. Because it walks left to right, each point averages with a neighbour
     * already smoothed. list needs at least off + 3*length floats.
     */
    private void moveAve(float[] list, int length, int off) {
    	for(int i=0;i<length;i++) {
    		if(i != 0 && i != length-1) {
    			int p = i*3 + off;
    			list[p+0] = (list[p+0-3] + list[p+0] + list[p+0+3])/3;
    			list[p+1] = (list[p+1-3] + list[p+1] + list[p+1+3])/3;
    			list[p+2] = (list[p+2-3] + list[p+2] + list[p+2+3])/3;
    		}
    	}
    }


    // 航路をセット
    // 引数はpolarの経緯度
    public void setAirLine(double startLat, double startLon, double endLat, double endLon) {

    	// Same curve as setAirPlane without the header: 31 points from index 0, stored in alxyz
    	// under drawLock.
    	synchronized(drawLock) {

	    	float sp[] = CoordinatesPolarToRectangular(startLat, startLon);
	    	float fp[] = CoordinatesPolarToRectangular(endLat, endLon);

	    	double Mx = (sp[0] + fp[0])/2;
	    	double My = (sp[1] + fp[1])/2;
	    	double Mz = (sp[2] + fp[2])/2;
	    	double dm = Math.sqrt(Math.pow(Mx, 2) + Math.pow(My, 2) + Math.pow(Mz, 2));


	    	float xyz[] = new float[93];
	    	alxyz.add(xyz);

	    	// 二次ベジェ曲線で空パスを描く。
	    	int ip = 0;
	    	for(double t=0;t<30;t++) {
	    		double px = Math.pow((1-t/30.0), 2) * sp[0] +
	    				2*(t/30.0)*(1-(t/30.0))*((Mx/dm)*(2.12-dm)) +
	    				Math.pow((t/30.0), 2)*fp[0];
	    		double py = Math.pow((1-t/30.0), 2) * sp[1] +
	    				2*(t/30.0)*(1-(t/30.0))*((My/dm)*(2.12-dm)) +
	    				Math.pow((t/30.0), 2)*fp[1];
	    		double pz = Math.pow((1-t/30.0), 2) * sp[2] +
	    				2*(t/30.0)*(1-(t/30.0))*((Mz/dm)*(2.12-dm)) +
	    				Math.pow((t/30.0), 2)*fp[2];

	    		double dx, dy, dz;
	    		double dbc = Math.sqrt(Math.pow(px, 2) + Math.pow(py, 2) + Math.pow(pz, 2));
	    		if( dbc < 1 ) {
	    			dx = px/dbc;
	    			dy = py/dbc;
	    			dz = pz/dbc;
	    		}
	    		else {
	    			dx = px;
	    			dy = py;
	    			dz = pz;
	    		}

	    		xyz[ip++] = (float)dx;
	    		xyz[ip++] = (float)dy;
	    		xyz[ip++] = (float)dz;
	    	}
	    	xyz[ip++] = fp[0];
	    	xyz[ip++] = fp[1];
	    	xyz[ip++] = fp[2];

	    	// 頂点までの長さ標準化
	    	float lap[] = new float[]{ 1, 1.008518F, 1.015555F, 1.020518F, 1.023703F, 1.026F, 1.028F, 1.029962F,
	    			1.031851F, 1.033629F, 1.035333F, 1.036925F, 1.038296F, 1.039259F, 1.039777F, 1.039925F,
	    			1.039777F, 1.039259F, 1.038296F, 1.036925F, 1.035333F, 1.033629F, 1.031851F, 1.029962F,
	    			1.028F, 1.026F, 1.023703F, 1.020518F, 1.015555F, 1.008518F, 1 };

	    	for(int i=1;i<30;i++) {
	    		// No header here, so point i starts at 3*i.
	    		int mp = 3*i;
	    		float da = (xyz[mp]*xyz[mp] + xyz[mp+1]*xyz[mp+1] + xyz[mp+2]*xyz[mp+2]);
	    		xyz[mp]   *= (lap[i] / (float)Math.sqrt(da));
	    		xyz[mp+1] *= (lap[i] / (float)Math.sqrt(da));
	    		xyz[mp+2] *= (lap[i] / (float)Math.sqrt(da));
	    	}

	    	moveAve(xyz, 31, 0);
    	}
    }

    // globeを移動
    // mode : 1 -> scale 1.8　2 -> scale 4.2　3 -> scaleそのまま
    public void moveTo(double lat, double lon, int mode) {
    	// Points the camera at lat/lon: other mode values are ignored, modes 1 and 2 set a scale
    	// from SceneState and mode 3 keeps the current one.
    	if( mode != 1 && mode != 2 && mode != 3 ) return;

    	float pt[] = CoordinatesPolarToRectangular(lat, lon);
    	if( mode == 1 ) scnsta.scale = SceneState.MINI_SCALE_FACTOR_TOMOVE;
    	else if( mode == 2 ) scnsta.scale = SceneState.MAX_SCALE_FACTOR;
    	// earthRote turns the point toward +z, the side facing the camera. Example lat 0, lon 0:
    	// pt = (-1, 0, 0), atan2 gives -90, so earthRote = 90, and turning (-1,0,0) by 90 about y
    	// lands it on (0,0,1).
    	float wt = (float)((Math.atan2(pt[0], pt[2])*180)/Math.PI);
    	scnsta.earthRote = -wt;

    	// wt is the colatitude and both branches reduce to 90 - wt, the latitude; lat 35 gives
    	// verticalRote 35, which tilts the point to the centre of the view.
    	wt = Math.abs( (float)((Math.atan2(Math.sqrt( Math.pow(pt[2],2) + Math.pow(pt[0],2) ), pt[1] )*180)/Math.PI));
    	if( wt >= 90 ) scnsta.verticalRote = -(wt - 90);
    	else if( wt < 90 ) scnsta.verticalRote = 90-wt;


    }

    /**
     * nearPoint and farPoint are homogeneous points on the ray; each is divided by its own w.
     * result needs at least 3 slots.
     */
    private void calcIntersectionLineAndSphere(float result[], float nearPoint[], float farPoint[]) {
    	// Normalized ray: s0 is the near point and sv the unit direction toward the far point.
    	// Solving |s0 + alf*sv|^2 = 1 gives a = 1, b = 2 sv·s0, c = |s0|^2 - 1.
    	float z0[] = {farPoint[0]/farPoint[3] - nearPoint[0]/nearPoint[3], farPoint[1]/farPoint[3] - nearPoint[1]/nearPoint[3], farPoint[2]/farPoint[3] - nearPoint[2]/nearPoint[3]};
    	float s0[] = {nearPoint[0]/nearPoint[3], nearPoint[1]/nearPoint[3], nearPoint[2]/nearPoint[3]};
    	float sv[] = { (float)(z0[0] / Math.sqrt(z0[0]*z0[0] + z0[1]*z0[1] + z0[2]*z0[2])) , (float)(z0[1] / Math.sqrt(z0[0]*z0[0] + z0[1]*z0[1] + z0[2]*z0[2])),(float)(z0[2] / Math.sqrt(z0[0]*z0[0] + z0[1]*z0[1] + z0[2]*z0[2]))};

    	float a = sv[0]*sv[0] + sv[1]*sv[1] + sv[2]*sv[2];
    	float b = (sv[0]*s0[0] + sv[1]*s0[1] + sv[2]*s0[2])*2;
    	float c = s0[0]*s0[0] + s0[1]*s0[1] + s0[2]*s0[2] - 1;
    	float alf1, alf2;

    	// alf2 is the smaller root, the hit closest to the near point. When the ray misses, the
    	// discriminant is negative, sqrt yields NaN and every coordinate built from it is NaN,
    	// which the check below detects.
    	alf1 = (-b + (float)Math.sqrt( (b*b) - 4*a*c )) / (2*a);
    	alf2 = (-b - (float)Math.sqrt( (b*b) - 4*a*c )) / (2*a);

    	// far-side intersection, used only to detect a miss
    	float[] check = {0, 0, 0};
    	check[0] = sv[0]*alf1 + s0[0];
    	check[1] = sv[1]*alf1 + s0[1];
    	check[2] = sv[2]*alf1 + s0[2];

    	float[] nearHit = {0, 0, 0};
    	nearHit[0] = sv[0]*alf2 + s0[0];
    	nearHit[1] = sv[1]*alf2 + s0[1];
    	nearHit[2] = sv[2]*alf2 + s0[2];

    	if( Float.isNaN(check[2]) ) {
    		// -1 in all three slots marks a miss; getWorldPoint tests result[0] for it.
    		result[0] = -1;
    		result[1] = -1;
    		result[2] = -1;
    	}
    	else {
    		result[0] = nearHit[0];
    		result[1] = nearHit[1];
    		result[2] = nearHit[2];
    	}
    }

    /**
     * Passes a touch on to the listener; on a miss it sends screen (-1, -1) with the 999 marker
     * instead of the touch position.
     */
    public void getWorldPointonTouch(float Sx, float Sy, int touchAction) {
    	float res[] = getWorldPoint(Sx, Sy);
    	if( res[0] == 999 && res[1] == 999 ) listener.SpecifiedCoordinate(-1, -1, 999, 999, touchAction);
    	else  listener.SpecifiedCoordinate(Sx, Sy, res[0], res[1], touchAction);
    }


    public float[] getWorldPoint(float Sx, float Sy) {



    	// Until onSurfaceChanged has stored viewport and frustum the matrices cannot be built, so
    	// the 999 marker is returned.
    	if(rendererInit == false) return new float[]{999, 999};

        float prmtx[] = new float[16];
        float mvmtx[] = new float[16];
        float verticalmtx[] = new float[16];
        float rotatemtx[] = new float[16];
        float vpmtx[] = {0, 0, 0, 0,
        			 0, 0, 0, 0,
        			 0, 0, 1, 0,
        			 0, 0, 0, 1};
        // Column-major viewport matrix: x from -1..1 to 0..width, y flipped so screen y grows
        // downward, z unchanged. _width/2 is integer division.
        vpmtx[0] = _width/2; vpmtx[5] = -_height/2; vpmtx[12] = _width/2; vpmtx[13] = _height/2;

        float mtxInvVP[] = new float[16];
        float mtxInvPR[] = new float[16];
        float mtxInvMV[] = new float[16];
        float mtxInvVertical[] = new float[16];
        float mtxInvRotate[] = new float[16];

	        // These mirror onDrawFrame: earth rotation about y, vertical rotation about x, look-at
	        // from (0,0,scale) and the frustum from onSurfaceChanged. Inverting each lets a screen
	        // point be walked back to model space.
	        Matrix.setIdentityM(rotatemtx, 0);
	        Matrix.setRotateM(rotatemtx, 0, scnsta.earthRote, 0, 1, 0);

	        Matrix.setIdentityM(verticalmtx, 0);
	        Matrix.setRotateM(verticalmtx, 0, scnsta.verticalRote, 1, 0, 0);

	        Matrix.setLookAtM(mvmtx, 0, 0,0, scnsta.scale, 0, 0, 0, 0, 1, 0);
	        Matrix.frustumM(prmtx, 0, (float)vleft, (float)vright, (float)vbottom, (float)vtop, (float)zNear, (float)zFar);

	        Matrix.invertM(mtxInvVP, 0, vpmtx, 0);
	        Matrix.invertM(mtxInvPR, 0, prmtx, 0);
	        Matrix.invertM(mtxInvMV, 0, mvmtx, 0);
	        Matrix.invertM(mtxInvVertical, 0, verticalmtx, 0);
	        Matrix.invertM(mtxInvRotate, 0, rotatemtx, 0);

        // touched coodination horizontal trans
        float z1[] = new float[4];
        float z2[] = new float[4];
        float farPoint[] = new float[4];
        float nearPoint[] = new float[4];

        // Un-projects the touch at depth 0 and at depth 1 through the inverses in reverse order of
        // drawing; both results lie on the same ray from the eye, and the w each carries is
        // divided out in calcIntersectionLineAndSphere.
        float z0[] = { Sx, Sy, 0.0f, 1.0f };
        Matrix.multiplyMV(z1, 0, mtxInvVP, 0, z0, 0);
        Matrix.multiplyMV(z2, 0, mtxInvPR, 0, z1, 0);
        Matrix.multiplyMV(z1, 0, mtxInvMV, 0, z2, 0);
        Matrix.multiplyMV(z2, 0, mtxInvVertical, 0, z1, 0);
        Matrix.multiplyMV(nearPoint, 0, mtxInvRotate, 0, z2, 0);

        z0[2] = 1.0f;
        Matrix.multiplyMV(z1, 0, mtxInvVP, 0, z0, 0);
        Matrix.multiplyMV(z2, 0, mtxInvPR, 0, z1, 0);
        Matrix.multiplyMV(z1, 0, mtxInvMV, 0, z2, 0);
        Matrix.multiplyMV(z2, 0, mtxInvVertical, 0, z1, 0);
        Matrix.multiplyMV(farPoint, 0, mtxInvRotate, 0, z2, 0);

        // calc the vector of far,near points
        float result[] = new float[4];
        calcIntersectionLineAndSphere(result, nearPoint, farPoint);

        if(result[0] == -1) return new float[]{999, 999};
        else {

        	// Converts the near hit on the unit sphere to {lati, longi}.
        	return CoordinatesRectangularToPolar(result[0], result[1], result[2]);

        }
    }

    public float[] getScreenPoint(float lati, float longi) {
    	// Forward of getWorldPoint with the same matrices. vp has five slots; slot 3 is set to 1
    	// as w, and multiplyMV reads only the first four.
    	float vp[] = CoordinatesPolarToRectangular(lati, longi);


        float prmtx[] = new float[16];
        float mvmtx[] = new float[16];
        float verticalmtx[] = new float[16];
        float rotatemtx[] = new float[16];
        float vpmtx[] = {0, 0, 0, 0,
        			 0, 0, 0, 0,
        			 0, 0, 1, 0,
        			 0, 0, 0, 1};
        vpmtx[0] = _width/2; vpmtx[5] = -_height/2; vpmtx[12] = _width/2; vpmtx[13] = _height/2;

	        Matrix.setIdentityM(rotatemtx, 0);
	        Matrix.setRotateM(rotatemtx, 0, scnsta.earthRote, 0, 1, 0);

	        Matrix.setIdentityM(verticalmtx, 0);
	        Matrix.setRotateM(verticalmtx, 0, scnsta.verticalRote, 1, 0, 0);

	        Matrix.setLookAtM(mvmtx, 0, 0,0, scnsta.scale, 0, 0, 0, 0, 1, 0);

	        Matrix.frustumM(prmtx, 0, (float)vleft, (float)vright, (float)vbottom, (float)vtop, (float)zNear, (float)zFar);

    	float w1[] = new float[4];
    	float w2[] = new float[4];
    	vp[3] = 1.0f;
    	vp[4] = 0.0f;

        Matrix.multiplyMV(w1, 0, rotatemtx, 0, vp, 0);
        Matrix.multiplyMV(w2, 0, verticalmtx, 0, w1, 0);
        Matrix.multiplyMV(w1, 0, mvmtx, 0, w2, 0);
        Matrix.multiplyMV(w2, 0, prmtx, 0, w1, 0);
        Matrix.multiplyMV(w1, 0, vpmtx, 0, w2, 0);

        // Perspective divide for x and y only; z stays as clip depth in w3 for the visibility
        // test.
        w1[0] /= w1[3];
        w1[1] /= w1[3];
        float ret[] = new float[]{w1[0], w1[1]};

        float w3 = w1[2];
        // Reference point (0,0,zNear) before rotation, taken through view and projection. Clip z
        // rises as eye-space z falls, so w3 > w1[2] means the rotated globe point has z below
        // zNear = 0.1, roughly the half facing away, and it is reported as (-1, -1).
        vp[0] = 0;
        vp[1] = 0;
    	vp[2] = (float)zNear;
    	vp[3] = 1.0f;

        Matrix.multiplyMV(w1, 0, mvmtx, 0, vp, 0);
        Matrix.multiplyMV(w2, 0, prmtx, 0, w1, 0);
        Matrix.multiplyMV(w1, 0, vpmtx, 0, w2, 0);

        if( w3 > w1[2] ) {
        	ret[0] = -1;
        	ret[1] = -1;
        }

        return ret;
    }

    /**
     * Turns the idle spin on or off: onDrawFrame adds 0.03 degrees to earthRote per frame only
     * while both move flags are true.
     */
    public void AnimGlobe(boolean move) {
    	scnsta.animFlg = move;
    	scnsta.moveXflg = move;
    	scnsta.moveYflg = move;
    }

    public volatile boolean opmFlg;
    /**
     * Frames left in the opening animation.
     */
    private int opcnt;

    public void OpeningAnim() {
    	// Over 180 frames onDrawFrame adds 1.92, 0.194 and -0.06 per frame, ending at earthRote
    	// 310.6, verticalRote 34.92 and scale 4.2; the idle spin is off meanwhile and all pins and
    	// routes are cleared.
    	opcnt = 180;
    	scnsta.scale = 15.0f;
    	AnimGlobe(false);
    	scnsta.earthRote = -35;
    	scnsta.verticalRote = 0;
    	this.clear();
    	// Set last, so the draw thread sees the count and the start scene with the flag.
    	opmFlg = true;
    }

    public void clear() {
    	synchronized(drawLock) {
    		pinobj.clear();
    		alxyz.clear();
    		apxyz.clear();
    	}
    }

    public GlRenderer(Context context) {

    	// The native library must be loaded before the first native call below.
    	System.loadLibrary("gles_earthmap");
    	rendererInit = false;
    	xyflg = false;
    	scnsta = new SceneState();

    	// assImg is declared further down, but field initializers run before the constructor body,
    	// so the array already exists here.
    	assImg[0] = new AssetsImage();
        loadTexture(context, "map_2k.png", assImg[0]);

        assImg[1] = new AssetsImage();
        loadTexture(context, "pin_32_2.png", assImg[1]);

        assImg[2] = new AssetsImage();
        loadTexture(context, "airplane_128_tiny.png", assImg[2]);

        // Pixel arrays go to native code in map, pin, airplane order; NativeInitTexture runs later
        // in onSurfaceCreated, on the GL thread with a current context.
        NativeReadTexture(assImg[0].pixels, assImg[0].width, assImg[0].height,
        				  assImg[1].pixels, assImg[1].width, assImg[1].height,
        				  assImg[2].pixels, assImg[2].width, assImg[2].height   );

        NativeInitSphere();

    }

    AssetsImage assImg[] = new AssetsImage[3];
    private boolean rendererInit = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    	// Called on the GL thread with a current context, also after the context is recreated, so
    	// native texture setup belongs here rather than in the constructor.
    	NativeInitTexture();

    	gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0_position, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light0_ambient, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, light0_diffuse, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, light0_specular, 0);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    	this._width = width;
    	this._height = height;

        zNear = .1;
        zFar  = 100.0;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // vtop = zNear * tan(15 deg), a 30-degree vertical field of view. Example 1080x1920: vtop
        // ≈ 0.0268, and vright = vtop * 0.5625 ≈ 0.0151.
        double fovyR = Math.PI/180.0 * 15.0;
        vtop = zNear * Math.tan(fovyR);
        vbottom = -vtop;

        vleft = vbottom * ((float)width / (float)height);
        vright = vtop * ((float)width / (float)height);

        gl.glFrustumf((float) vleft, (float) vright, (float) vbottom, (float) vtop, (float) zNear, (float) zFar);

        // Set last, after the frustum fields are filled, so getWorldPoint only runs with valid
        // values.
        rendererInit = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    	// Runs 180 frames while opcnt counts down, then on the next frame clears the flag and
    	// tells the listener.
    	if (opmFlg) {
    		if (opcnt-- > 0) {
	    		scnsta.earthRote += 1.92f;
	    		scnsta.verticalRote += 0.194;
	    		scnsta.scale += -0.06;
    		}
    		else {
    			opmFlg = false;
    			opcnt = 0;

    			listener.OpeningAnimEnd();
    		}
    	}

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Camera at (0,0,scale) looking at the origin, then tilt about x and spin about y;
        // getWorldPoint and getScreenPoint rebuild exactly this order.
        GLU.gluLookAt(gl, 0, 0, scnsta.scale, 0, 0, 0, 0, 1, 0);
        gl.glRotatef(scnsta.verticalRote, 1.0f, 0.0f, 0.0f);	//vt-board
        gl.glRotatef(scnsta.earthRote, 0.0f, 1.0f, 0.0f);	//hr-board

        // The rotations above were already issued, so changes made in this block show from the
        // next frame.
        synchronized(scnsta.mvLock) {

        	if( scnsta.moveXflg == true && scnsta.moveYflg == true ) {
        		scnsta.earthRote += 0.03f;
        	}

	        if( Math.abs(scnsta.dxSpeed) > 0.0 ) {
	        	// The decay factor grows with scale: at scale 4.2 it is ATTENUATION_RATE + 0.063,
	        	// so a farther camera keeps drag momentum longer. Speeds below 0.001 snap to 0 to
	        	// end the glide.
	        	scnsta.dxSpeed *= (SceneState.ATTENUATION_RATE + (scnsta.scale/100) * 1.5);
	        	if( Math.abs(scnsta.dxSpeed) < 0.001f ) scnsta.dxSpeed = 0;
	        	scnsta.earthRote += scnsta.dxSpeed;
	        }

	        if( Math.abs(scnsta.dySpeed) > 0.0 ) {
	        	// The step is applied before clamping, and hitting either limit stops the vertical
	        	// glide at once.
	        	scnsta.verticalRote += scnsta.dySpeed;
	        	if(scnsta.verticalRote > SceneState.MAX_VERTICAL_DEGREE) {
	        		scnsta.verticalRote = SceneState.MAX_VERTICAL_DEGREE;
	        		scnsta.dySpeed = 0;
	        	}
	        	else if (scnsta.verticalRote < SceneState.MINI_VERTICAL_DEGREE) {
	        		scnsta.verticalRote = SceneState.MINI_VERTICAL_DEGREE;
	        		scnsta.dySpeed = 0;
	        	}
	        	scnsta.dySpeed *= (SceneState.ATTENUATION_RATE + (scnsta.scale/100) * 1.5);
	        	if( Math.abs(scnsta.dySpeed) < 0.001f ) scnsta.dySpeed = 0;
	        }

        }

        // Normals are renormalized for the native draws, and the setting is turned off again
        // afterward.
        gl.glEnable(GL10.GL_NORMALIZE);
        NativeSphereDraw();

        // Holding drawLock keeps setters and clear() from changing the lists during the native
        // draws.
        synchronized(drawLock) {
        	NativePinDraw(pinobj);
        	NativeLineDraw(alxyz);
        	NativeAirPlaneDraw2(apxyz, listener, scnsta.verticalRote, scnsta.earthRote);
        }

        gl.glDisable(GL10.GL_NORMALIZE);

    }
}
