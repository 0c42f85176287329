/*
 * Gives callers a lat/lon based API over the GlSurfaceMain view in the host Activity. Every method
 * forwards to that view's GlRenderer, for air lines, animated planes, pins, camera moves,
 * conversion between screen and world points, and clearing.
 */
package jp.co.jaltavik.jalrenderer;

import android.app.Activity;
import android.content.Context;

import jp.co.norvolin.flightnavi.R;

public class JALRenderer{

	public GlSurfaceMain glView;

	/**
	 * ctx must be an Activity whose layout already holds R.id.GlView. Otherwise the cast throws,
	 * or glView is null and every call below fails.
	 */
	public JALRenderer(Context ctx) {

		Activity act = (Activity) ctx;
		glView = act.findViewById(R.id.GlView);

	}

	public void setListener(ListenerInf listener){
		glView.renderer.listener=listener;
	}

	public void RenderingCourseSingle(float startLat, float startLon,
			float endLat, float endLon) {

		glView.renderer.setAirLine(startLat, startLon, endLat, endLon);
	}

	public void RenderingCourseMulti(float[] pos) {

		// at most 100 air lines in total
		if ((pos.length / 4 + glView.renderer.alxyz.size()) <= 100) {
			for (int i = 0; i < pos.length / 4; i++) {
				glView.renderer.setAirLine(pos[4 * i + 0], pos[4 * i + 1],
						pos[4 * i + 2], pos[4 * i + 3]);
			}
		}
	}

	public int AnimationCourseSingle(float startLat, float startLon,
			float endLat, float endLon) {
		return glView.renderer.setAirPlane(startLat, startLon, endLat, endLon);
	}

	public int[] AnimationCourseMulti(float[] pos){
		// One ID per group of four floats, in input order; a length of 10 yields two planes.
		int[] planeID = new int[pos.length / 4];
		for(int i = 0;i<pos.length/4;i++){
			planeID[i] = glView.renderer.setAirPlane(pos[4 * i + 0], pos[4 * i + 1],
					pos[4 * i + 2], pos[4 * i + 3]);
		}
		return planeID;
	}

	public void Dot(float lat, float lon) {

		// Pins take the rectangular coordinates returned by CoordinatesPolarToRectangular, not
		// lat/lon.
		float[] pos = glView.renderer.CoordinatesPolarToRectangular(lat, lon);
		glView.renderer.SetPinObj(pos);
	}

	public void AnimationGlobe(boolean play_pause){

		glView.renderer.AnimGlobe(play_pause);

	}

	public void OpeningAnimation() {
		glView.renderer.OpeningAnim();
	}

	public void MoveLocation(float lat, float lon,int mode) {

		glView.renderer.moveTo(lat,lon,mode);

	}

	public float[] GetSpecifiedPoint(float lat,float lon){
		return glView.renderer.getScreenPoint(lat, lon);
	}

	public float[] GetSpecifiedLatLong(float x,float y){
		return glView.renderer.getWorldPoint(x, y);
	}


	/**
	 * Reads the shared SceneState value that pinch gestures keep between 1.2 and 4.2.
	 */
	public float GetCurrentScale(){
		return glView.renderer.scnsta.scale;
	}

	/**
	 * Clear all data;
	 */
	public void Clear(){

		glView.renderer.clear();

	}

}
