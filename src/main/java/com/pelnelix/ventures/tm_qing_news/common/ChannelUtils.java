/*
 * Caches the full channel list and the user's chosen channels as JSON in shared preferences, and
 * rebuilds the "my" and "recommended" channel lists from that cache. Channels are matched by
 * `plateId`: saved choices no longer in the full list are dropped, and everything not chosen
 * becomes recommended. When no choice is saved, or none survives, the first eight channels become
 * the defaults. `saveAllChannel` writes at once, while `saveMyChannel` writes only when its
 * `Observable` is subscribed to.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWrap;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelUtils {

    /**
     * One preferences file holds both JSON entries under the two keys below.
     */
    private static final String SP_NAME = "tm_qing_news_channel";
    private static final String ALL_CHANNEL = "all_channel";
    private static final String MY_CHANNEL = "my_channel";

    /**
     * Number of channels placed in "my" channels when no usable saved choice exists.
     */
    private static final int SHOW_NUM = 8;

    public static void saveAllChannel(Context context, List<PCategory.Category> allList) {
        TMSharedP.putString(context, SP_NAME, ALL_CHANNEL, new Gson().toJson(allList));
    }

    /**
     * Nothing is written until subscription; the JSON is then stored and a single true is emitted.
     */
    public static Observable<Boolean> saveMyChannel(Context context, List<PCategory.Category> myList) {
        return Observable.create(emitter -> {
            String json = new Gson().toJson(myList);
            TMSharedP.putString(context, SP_NAME, MY_CHANNEL, json);
            emitter.onNext(true);
        });
    }

    /**
     * Builds the my/recommended split from cache. It returns an empty ChannelWrap when the
     * all-channel cache is missing, and keeps whatever fields were already set if parsing throws.
     */
    public static ChannelWrap getChannelWrap(Context context) {
        ChannelWrap channelWrap = new ChannelWrap();
        String allChannelJson = TMSharedP.getString(context, SP_NAME, ALL_CHANNEL);
        String myChannelJson = TMSharedP.getString(context, SP_NAME, MY_CHANNEL);
        try {
            PCategory.Category[] allChannel = new Gson().fromJson(allChannelJson, PCategory.Category[].class);
            if (allChannel == null) {   //所有频道还未存入缓存,直接返回空的ChannelWrap
                Logger.e("getWrapChannel, all channel error");
                return channelWrap;
            }
            PCategory.Category[] myChannel = new Gson().fromJson(myChannelJson, PCategory.Category[].class);
            if (myChannel == null) {   //我的频道还未设置,默认设置所有频道的前8个
                channelWrap.myChannel = new ArrayList<>();
                channelWrap.recommendChannel = new ArrayList<>();
                final List<PCategory.Category> allChannelList = Arrays.asList(allChannel);
                // With 12 channels the first 8 go to mine and the other 4 to recommended; with 5
                // channels all go to mine and recommended stays empty.
                if (allChannelList.size() <= SHOW_NUM) {
                    channelWrap.myChannel.addAll(allChannelList);
                } else {
                    channelWrap.myChannel.addAll(allChannelList.subList(0, SHOW_NUM));
                    channelWrap.recommendChannel.addAll(allChannelList.subList(SHOW_NUM, allChannelList.size()));
                }
                return channelWrap;
            }
            // 进行我的频道校验, 去掉不在allChannel中的频道
            List<PCategory.Category> wrapMyChannel = new ArrayList<>();
            // Lookup keyed by `plateId`; with duplicate ids the later entry wins. The kept entries
            // are the saved objects from `myChannel`, not the fresh ones from `allChannel`.
            final SparseArray<PCategory.Category> allChannelSparseArray = new SparseArray<>();
            for (PCategory.Category category : allChannel) {
                allChannelSparseArray.put(category.plateId, category);
            }
            for (PCategory.Category category : myChannel) {
                if (allChannelSparseArray.get(category.plateId) != null) {
                    wrapMyChannel.add(category);
                }
            }
            if (wrapMyChannel.isEmpty()) {   //存入的我的频道全部被删掉了
                if (allChannel.length <= SHOW_NUM) {
                    wrapMyChannel.addAll(Arrays.asList(allChannel));
                } else {
                    wrapMyChannel.addAll(Arrays.asList(allChannel).subList(0, SHOW_NUM));
                }
            }
            // Recommended keeps every full-list channel whose `plateId` is not mine, in full-list
            // order; e.g. all ids 1..10 and mine [3,1] give recommended [2,4,5,...,10].
            List<PCategory.Category> wrapRecommendChannel = new ArrayList<>();
            final SparseArray<PCategory.Category> mySparseArray = new SparseArray<>();
            for (PCategory.Category category : wrapMyChannel) {
                mySparseArray.put(category.plateId, category);
            }
            for (PCategory.Category category : allChannel) {
                if (mySparseArray.get(category.plateId) == null) {
                    wrapRecommendChannel.add(category);
                }
            }
            channelWrap.myChannel = wrapMyChannel;
            channelWrap.recommendChannel = wrapRecommendChannel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelWrap;
    }

}
