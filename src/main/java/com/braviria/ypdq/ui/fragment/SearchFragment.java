/*
 * Shows the search box as a dialog without a title and sends the trimmed keyword from the search
 * button to the listener set with setOnSearchClickListener. onStart reads the show state once to
 * place the window, so setShowState must be called before the dialog starts. The window is
 * stretched to the full screen width.
 */
package com.braviria.ypdq.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.braviria.ypdq.R;
import com.braviria.ypdq.listen.IOnSearchClickListener;

/**
 * Search box over the screen: the typed keyword goes to the IOnSearchClickListener. Show state 1
 * puts the box at the top of the screen, any other value in the middle.
 */
public class SearchFragment extends DialogFragment {

    /**
     * Optional; with no listener set, a search tap reports nothing.
     */
    private IOnSearchClickListener mSearchClickListener;
    /**
     * Defaults to 0, which is not 1, so the box is centred unless setShowState says otherwise.
     */
    private int mShowState;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public void setOnSearchClickListener(IOnSearchClickListener listener) {
        mSearchClickListener = listener;
    }

    public void setShowState(int showState) {
        mShowState = showState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area; theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        final EditText keyword = view.findViewById(R.id.search_edit);
        view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = keyword.getText().toString().trim();
                if (mSearchClickListener != null) {
                    // The listener hears every tap, including one with an empty keyword, so it has
                    // to cope with an empty string.
                    mSearchClickListener.onSearchClick(text);
                }
                // An empty keyword keeps the box open for another try.
                if (!text.isEmpty()) {
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then window placement
        // is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Read when the dialog starts rather than at creation, so a setShowState call made
            // after the dialog has started only takes effect at the next onStart.
            params.gravity = mShowState == 1 ? Gravity.TOP : Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
