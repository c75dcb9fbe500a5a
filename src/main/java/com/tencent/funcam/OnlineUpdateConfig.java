package com.tencent.funcam;

import com.tencent.common.update.OnlineUpdateManager;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.ChannelUtil;

/**
 * What the online update library is told about this app: its version and channel.
 */
public class OnlineUpdateConfig implements OnlineUpdateManager.Config {
    @Override
    public String getVersionName() {
        return FerrariApplication.getVersionName();
    }

    @Override
    public String getChannel() {
        return ChannelUtil.getChannelId(AppContext.getContext());
    }
}
