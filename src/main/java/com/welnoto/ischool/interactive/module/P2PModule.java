/*
 * Reuses PlatformModule's polling unchanged and differs only in the type code its ModuleCore gets.
 */
package com.welnoto.ischool.interactive.module;

/**
 * 双屏课堂的从屏（电视）模块：从 metadata.src 的主屏通道取主屏发来的消息（翻页、播放、跳转……）。
 */
public class P2PModule extends PlatformModule {
    @Override
    protected long getType() {
        return 524288L;
    }
}
