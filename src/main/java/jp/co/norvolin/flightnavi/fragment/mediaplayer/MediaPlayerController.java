package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;

import jp.co.norvolin.flightnavi.R;

/**
 * MediaController with an extra options button, show/hide notifications and a replaceable back key
 * handler.
 */
public class MediaPlayerController extends MediaController {

    public interface VisibilityChangeListener {
        void onShow();
        void onHide();
    }

    public interface OptionsButtonListener {
        void onOptionsButtonPressed();
    }

    private View mOptionsButton;
    private OptionsButtonListener mOptionsButtonListener;
    private VisibilityChangeListener mVisibilityChangeListener;
    private View.OnKeyListener mOnBackKeyListener;

    public MediaPlayerController(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // The listener fires only when visibility actually changes, so calling show() again while
        // shown, for example to restart the timeout, does not report onShow twice. super.show()
        // would call show(int) below, which reports onShow too, so the default timeout of 3 s is
        // given to super.show(int) here.
        boolean wasShowing = this.isShowing();
        super.show(3000);

        if(mVisibilityChangeListener != null && wasShowing != this.isShowing()) {
            mVisibilityChangeListener.onShow();
        }
    }

    @Override
    public void show(int timeout) {
        boolean wasShowing = this.isShowing();
        super.show(timeout);

        if(mVisibilityChangeListener != null && wasShowing != this.isShowing()) {
            mVisibilityChangeListener.onShow();
        }
    }

    @Override
    public void hide() {
        boolean wasShowing = this.isShowing();
        super.hide();

        if(mVisibilityChangeListener != null && wasShowing != this.isShowing()) {
            mVisibilityChangeListener.onHide();
        }
    }

    /**
     * Hides the controller but doesn't trigger the visibility change listener.
     */
    public void hideQuietly() {
        super.hide();
    }

    @Override
    public void setAnchorView(View view) {
        // super.setAnchorView rebuilds the controller's content, so the button is added after it.
        super.setAnchorView(view);

        Context context = this.getContext();

        // Set up a settings button with FontAwesome icon.
        Button btn = new Button(context);
        // A new button and typeface are created on every call, and mOptionsButton keeps only the
        // latest button.
        Typeface optionsButtonTypeFace = Typeface.createFromAsset(context.getAssets(), "FontAwesome.otf");
        btn.setTypeface(optionsButtonTypeFace);
        btn.setText(context.getString(R.string.font_awesome_setting_icon));
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOptionsButtonListener != null) { mOptionsButtonListener.onOptionsButtonPressed(); }
            }
        });

        // Add options button to MediaController
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // END gravity places the button at the trailing edge of the controller.
        layoutParams.gravity = Gravity.END;
        this.addView(btn, layoutParams);

        // Save reference
        this.mOptionsButton = btn;
        // The new button starts with the controller's current enabled state.
        this.mOptionsButton.setEnabled(this.isEnabled());
    }

    public void setOptionsButtonListener(OptionsButtonListener optionsButtonListener) {
        this.mOptionsButtonListener = optionsButtonListener;
    }

    public void setVisibilityChangeListener(VisibilityChangeListener visibilityChangeListener) {
        this.mVisibilityChangeListener = visibilityChangeListener;
    }

    public void setOnBackKeyListener(View.OnKeyListener listener) {
        mOnBackKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Back key events, down and up alike, go only to the listener, and its return value is
        // used as is. super's own back handling is skipped while a listener is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnBackKeyListener != null) {
            return mOnBackKeyListener.onKey(this, keyCode, event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super toggles play / pause and seek; the options button stays null until setAnchorView has run.
        super.setEnabled(enabled);
        if (this.mOptionsButton != null) { this.mOptionsButton.setEnabled(enabled); }
    }
}
