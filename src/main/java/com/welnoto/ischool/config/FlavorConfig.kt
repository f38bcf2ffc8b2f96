/*
 * Chooses the home screen by project version and tells whether an activity is a home screen.
 * isHomePage accepts either home activity, whichever version is running, so it stays true for both
 * possible results of getHomeClass.
 */
package com.welnoto.ischool.config

import android.app.Activity
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.mvp.module.solsano_home.SolsaNoHomeActivity
import com.welnoto.ischool.mvp.module.home.HomeActivity

/**
 * When ProjectVersion.isCMHSCHOOL() is true this returns SolsaNoHomeActivity, otherwise
 * HomeActivity.
 */
fun getHomeClass(): Class<*> {
    return if (ProjectVersion.isCMHSCHOOL()) SolsaNoHomeActivity::class.java else HomeActivity::class.java
}

fun isHomePage(activity: Activity): Boolean {
    return activity is SolsaNoHomeActivity || activity is HomeActivity
}
