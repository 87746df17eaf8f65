/*
 * Slides an activity's content over a menu. The content view built in onCreate is unhooked from
 * the window in onPostCreate, given to the SlidingMenu, and the menu takes its place in the
 * window. The menu is created lazily by getSlidingMenu, so setBehindContentView can run in
 * onCreate, before onPostCreate.
 */
package com.prirefen.fitnesschair.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prirefen.fitnesschair.activity.BaseActivity;

/**
 * A BaseActivity with a SlidingMenu: the view given to setBehindContentView lies behind the
 * activity's content. The menu is put around the content after onCreate, in onPostCreate.
 */
public class BaseSlidingFragmentActivity extends BaseActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first child of android.R.id.content is the view set by setContentView, so
		// setContentView must have run in onCreate.
		View content = ((ViewGroup) super.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup parent = (ViewGroup) content.getParent();
		int index = parent.indexOfChild(content);
		ViewGroup.LayoutParams params = content.getLayoutParams();
		parent.removeViewAt(index);
		getSlidingMenu().setContent(content);
		// Same index and layout params, so the window keeps its old layout with the menu in the
		// content's place.
		parent.addView(slidingMenu, index, params);
	}

	/** Also finds the views of the menu before it is put into the window (fragment containers). */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		if (v == null && slidingMenu != null)
			v = slidingMenu.findViewById(id);
		return v;
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu(true);
	}

	/** There is only one menu (no secondary one on the other side), so the content shows. */
	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showContent(true);
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent(true);
	}

	@Override
	public void toggle() {
		getSlidingMenu().toggle(true);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	/** The window has no action bar to slide. */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		getSlidingMenu().setMenu(v, params);
	}

	@Override
	public void setBehindContentView(int id) {
		// Inflated with no parent, so the XML root's layout params are dropped and MATCH_PARENT
		// applies.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}
}
