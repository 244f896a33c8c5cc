package com.jd.lib.icssdk.cleanmvp.presenter;

/**
 * Navigation part of a screen, created by MvpBaseActivity.createNavigator(). The screens of this
 * SDK navigate through UIHelper and return null here.
 */
public abstract class BaseNavigator {
}
