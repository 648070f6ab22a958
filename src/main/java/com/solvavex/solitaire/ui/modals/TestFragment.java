/*
 * Supplies the fragment_test layout to the base fragment and adds no other behavior.
 */
package com.solvavex.solitaire.ui.modals;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.BaseFragment;

public class TestFragment extends BaseFragment{

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_test;
	}
	

}
