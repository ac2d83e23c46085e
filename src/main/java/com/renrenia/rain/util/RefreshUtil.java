/*
 * Gives a pull-to-refresh layout a Mooc-style header built from the app logo and the yellow colour
 * resource, and hides the load-more footer, so only pull-down refresh is offered.
 */
package com.renrenia.rain.util;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;

public class RefreshUtil {

    public static void initRefresh(Context mContext, BGARefreshLayout pull_refresh_view) {
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        refreshViewHolder.setOriginalImage(R.mipmap.logo);
        refreshViewHolder.setUltimateColor(R.color.yellow);
        pull_refresh_view.setIsShowLoadingMoreView(false);
        pull_refresh_view.setRefreshViewHolder(refreshViewHolder);
    }
}
