package com.prirefen.fitnesschair.fragment;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingMenu Action接口
 */
public interface SlidingActivityBase {

    /**
     * 从左边出现
     */
    public void showMenu();

    /**
     * 从右边出现
     */
    public void showSecondaryMenu();

    /**
     * 消失
     */
    public void showContent();

    /**
     * 切换 展开到折叠状态
     */
    public void toggle();

    /**
     * 获得SlidingMenu实例
     */
    public SlidingMenu getSlidingMenu();

    /**
     * 设置ActionBar 是否滑动
     * 
     * @param slidingActionBarEnabled
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

    /**
     * 设置布局
     * 
     * @param v
     */
    public void setBehindContentView(View v);

    /**
     * 设置布局
     * 
     * @param v
     * @param params
     */
    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    /**
     * 设置布局
     * 
     * @param id
     */
    public void setBehindContentView(int id);
}
