package com.welnoto.ischool.mvp.module.solsano_home;

/**
 * What the tabs of SolsaNoHomeActivity ask of it: the class chosen in the title, and a way back
 * to the first tab.
 */
public interface HostController {

    long getCurrentGroupId();

    void backHome();
}
