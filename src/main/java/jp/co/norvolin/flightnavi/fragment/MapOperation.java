/*
 * Declares callbacks for map-screen actions that an implementer provides: showing panels and share
 * dialogs, closing menus and wiki details, and reporting wiki progress.
 */
package jp.co.norvolin.flightnavi.fragment;

public interface MapOperation {
	void showPanoramio();
	void showTravel();
	void closeRightMenu();
	void inactiveMenuBar();
	void closeRightMenuNearBy();
	void wikiRequest();
	void showShareDialog();
	void showTwitterShare ( boolean _isSuccess, int _socialType );
	void closeWikiDetail();
	void invisibleCloseButton();
	void showWikiProgress( int _size );
}
