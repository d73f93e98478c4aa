package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

// Stand-in for MagicIndicator's IPagerTitleView: a tab title told when its page is selected or left.
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
