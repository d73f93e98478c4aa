package net.lucode.hackware.magicindicator.abs;

// Stand-in for MagicIndicator's IPagerNavigator: a view that MagicIndicator shows and feeds page events.
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
