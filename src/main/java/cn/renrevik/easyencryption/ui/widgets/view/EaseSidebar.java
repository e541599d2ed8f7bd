/*
 * Draws 27 index letters stacked evenly down the bar, maps a touch's height to one of them, and
 * moves the attached ListView to that letter's section. Call setListView first; until then touches
 * are taken but scroll nothing.
 */
package cn.renrevik.easyencryption.ui.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter bar beside a list: touching a letter scrolls the list to the first row of that
 * section (the list's adapter is a SectionIndexer whose sections are letters).
 */
public class EaseSidebar extends View {
    /**
     * Each letter gets an equal slice of the height; "#" is the last row.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = (float) getHeight() / LETTERS.length;
        // Text is 80% of a row or of the bar's width, whichever is smaller, so letters fit a
        // narrow bar.
        paint.setTextSize(Math.min(height * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // Baseline sits a fifth of a row above the row's bottom: with 540 px height, rows are
            // 20 px and "A" is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 540 px height, a touch at y 270 gives 0.5 × 27 = 13, so "N"; the clamp
                // keeps drags above or below the bar on "A" or "#".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                scrollTo(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(String letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // A ListView with headers or footers wraps its adapter, so the section indexer is the
        // inner adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // A letter missing from the sections, or an adapter that is not an indexer, leaves the
            // list where it is.
            if (letter.equals(sections[i])) {
                listView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
