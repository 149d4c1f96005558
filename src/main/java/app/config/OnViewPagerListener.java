/*
 * Paging callbacks from the one-page-per-swipe layout manager: a page released, a page selected
 * and scrolling idle.
 */
package app.config;

/** ViewPagerLayoutManager的翻页回调 */
public interface OnViewPagerListener {

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);

    void onPageIdle();
}
