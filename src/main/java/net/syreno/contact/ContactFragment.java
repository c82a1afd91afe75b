/*
 * A placeholder tab whose view is a single line of text saying the feature is still in
 * development; it loads no data.
 */
package net.syreno.contact;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.syreno.common.BaseFragment;
import net.syreno.util.QwyUtil;

public class ContactFragment extends BaseFragment {
    @Override
    public View initView(LayoutInflater inflater) {
	TextView tv = new TextView(context);
	// 8 dp is converted to pixels and then set in pixel units, so the size follows screen density.
	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, QwyUtil.dip2px(frgActivity, 8));
	tv.setText("正在努力开发中，敬请期待...");
	return tv;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

}
