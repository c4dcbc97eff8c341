/*
 * Builds one introduction page whose title and text are chosen by the page index stored in the
 * fragment's arguments.
 */
package com.dorvevik.tonicapp.ux.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.tonicapp.R;

/** One page of the introduction: a picture, a title and a line of text. */
public class IntroductionFragment extends Fragment {
    private static final String ARG_PAGE = "page";
    private static final int[] TITLES = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3, R.string.intro_title_4, R.string.intro_title_5};
    private static final int[] TEXTS = {R.string.intro_text_1, R.string.intro_text_2, R.string.intro_text_3, R.string.intro_text_4, R.string.intro_text_5};

    /**
     * The index goes into the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static Fragment create(int position) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_page, container, false);
        // The index must be 0 to 4, since it indexes the five-entry TITLES and TEXTS arrays
        // directly.
        int page = getArguments().getInt(ARG_PAGE);
        ((TextView) view.findViewById(R.id.intro_title)).setText(TITLES[page]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(TEXTS[page]);
        return view;
    }
}
