/*
 * Builds the whole panel once in the constructor from the Builder's page sets, puts it into the
 * given box, hides the box and fills the grid with the first page set. A tab tap refills the grid
 * with that set. A cell tap reaches the listener with its page and position, and the delete key
 * reaches it as an operation. The show and hide methods swap the box's visibility against the soft
 * keyboard of the last input given to openSoftKeyboard. They record which one shows in the state
 * field that getKbState and onBackPressed read.
 */
package cn.ingxin.chatkeyboard.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ingxin.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.ingxin.chatkeyboard.lib.data.PageSet;
import cn.ingxin.emoticons.emoticons.Emoticon;

// Stand-in for the cn.ingxin chat keyboard: an emoticon panel put into the given box, with one tab per page
// set and a delete key, that takes turns with the soft keyboard. getKbState() tells which shows:
// STATE_NONE (100), STATE_PANEL (101) or STATE_KEYBOARD (102).
public class Kb {
    public static final int STATE_NONE = 100;
    public static final int STATE_PANEL = 101;
    public static final int STATE_KEYBOARD = 102;

    private final Context context;
    private final ViewGroup box;
    private final List<PageSet> pageSets;
    private final OnEmoticonClickListener listener;
    private final LinearLayout grid;
    private int state = STATE_NONE;
    private View focused;

    private Kb(Builder builder) {
        context = builder.context;
        box = builder.box;
        pageSets = builder.pageSets;
        listener = builder.listener;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        panel.addView(grid);
        LinearLayout tabs = new LinearLayout(context);
        for (int i = 0; i < pageSets.size(); i++) {
            final int page = i;
            ImageView tab = new ImageView(context);
            tab.setImageResource(pageSets.get(i).icon);
            tab.setOnClickListener(v -> showPage(page));
            tabs.addView(tab, new LinearLayout.LayoutParams(dp(40), dp(32)));
        }
        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setGravity(Gravity.CENTER);
        delete.setOnClickListener(v -> {
            if (listener != null) listener.onOperation("DELETE_OPERATION");
        });
        tabs.addView(delete, new LinearLayout.LayoutParams(dp(56), dp(32)));
        panel.addView(tabs);
        box.removeAllViews();
        box.addView(panel);
        box.setVisibility(View.GONE);
        showPage(0);
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private void showPage(int page) {
        grid.removeAllViews();
        if (page >= pageSets.size()) return;
        PageSet set = pageSets.get(page);
        LinearLayout row = null;
        for (int i = 0; i < set.emoticons.size(); i++) {
            if (i % set.column == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final Emoticon emoticon = set.emoticons.get(i);
            final int position = i;
            ImageView cell = new ImageView(context);
            cell.setImageDrawable(emoticon.getDrawable(dp(28)));
            cell.setScaleType(ImageView.ScaleType.CENTER);
            cell.setContentDescription(emoticon.code);
            cell.setOnClickListener(v -> {
                if (listener != null) listener.onEmoticonClick(emoticon, page, position);
            });
            row.addView(cell, new LinearLayout.LayoutParams(dp(44), dp(44)));
        }
    }

    public int getKbState() {
        return state;
    }

    private InputMethodManager ime() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Shows the emoticon panel in place of the soft keyboard. */
    public void showKb() {
        if (focused != null) ime().hideSoftInputFromWindow(focused.getWindowToken(), 0);
        box.setVisibility(View.VISIBLE);
        state = STATE_PANEL;
    }

    /** Shows the soft keyboard for the input in place of the panel. */
    public void openSoftKeyboard(EditText input) {
        box.setVisibility(View.GONE);
        focused = input;
        input.requestFocus();
        ime().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        state = STATE_KEYBOARD;
    }

    public void closeSoftKeyboard() {
        if (focused != null) ime().hideSoftInputFromWindow(focused.getWindowToken(), 0);
        state = STATE_NONE;
    }

    /** Hides the panel and the soft keyboard. */
    public void hideKb() {
        closeSoftKeyboard();
        box.setVisibility(View.GONE);
    }

    /** Hides what shows, if anything: true when the back press was used so. */
    public boolean onBackPressed() {
        if (state == STATE_NONE) return false;
        hideKb();
        return true;
    }

    public static class Builder {
        private final Context context;
        private final List<PageSet> pageSets = new ArrayList<>();
        private OnEmoticonClickListener listener;
        private ViewGroup box;

        public Builder(Activity activity) {
            context = activity;
        }

        public Builder(Fragment fragment) {
            context = fragment.getContext();
        }

        public Builder addPageSet(PageSet pageSet) {
            pageSets.add(pageSet);
            return this;
        }

        public Builder setOnEmoticonClickListener(OnEmoticonClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** The box the panel goes into. */
        public Builder with(ViewGroup box) {
            this.box = box;
            return this;
        }

        public Kb build() {
            return new Kb(this);
        }
    }
}
