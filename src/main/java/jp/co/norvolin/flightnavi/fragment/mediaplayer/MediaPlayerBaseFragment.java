package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import androidx.fragment.app.Fragment;

/**
 * Common base type for media player fragments. Has no implementation of its own.
 */
public class MediaPlayerBaseFragment extends Fragment {
}
