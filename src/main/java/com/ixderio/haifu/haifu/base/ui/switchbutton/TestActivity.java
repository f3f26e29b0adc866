/*
 * A demo screen that loads activity_test, finds the SwitchView, and shows a short toast with the
 * new state whenever its listener reports a change.
 */
package com.ixderio.haifu.haifu.base.ui.switchbutton;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;

public class TestActivity extends Activity {

	private SwitchView mSwitchview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		mSwitchview=(SwitchView)findViewById(R.id.switchview);
		mSwitchview.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {
			@Override
			public void oncheckChanged(boolean isOpen) {
				Toast.makeText(TestActivity.this, "当前滑动开关的状态为："+isOpen, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
