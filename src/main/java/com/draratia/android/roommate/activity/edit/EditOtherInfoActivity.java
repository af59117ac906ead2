/*
 * Edits the current user's gender, age and constellation, which live on the shared user object
 * from Data. onCreate finds the views, copies the user's sex, age and constellation into working
 * fields and shows them, and only then attaches listeners; initUserInfo needs the spinner and text
 * views that initViews looks up. The gender spinner and two wheel dialogs change only the working
 * fields and labels. The working fields are written back to the user in onBack, which the back
 * view or the hardware back key calls before finishing with RESULT_OK.
 */
package com.draratia.android.roommate.activity.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.utils.CommonUtil;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EditOtherInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private Spinner mGenderSpinner;
	private TextView mAgeView;
	private TextView mConstellation;
	/**
	 * Gender code counted from 1; it equals the spinner position plus one.
	 */
	private int mGender;
	/**
	 * Index into R.array.age, seeded from the user's stored age and replaced when the age wheel is
	 * confirmed.
	 */
	private int mAgeIndex;
	/**
	 * Index into R.array.constellation, handled the same way as mAgeIndex.
	 */
	private int mXingzuoIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_other_info);
		initViews();
		initUserInfo();
		setListeners();
	}

	private void initUserInfo() {
		mGender = Data.getUserData().getUser().getSex();
		// Spinner positions count from 0 and gender codes from 1, so gender 1 selects the first
		// entry.
		mGenderSpinner.setSelection(mGender - 1);
		mAgeView.setText(CommonUtil.formatAge(Data.getUserData().getUser()
				.getAge()));
		mConstellation.setText(CommonUtil.formatXingzuo(Data.getUserData()
				.getUser().getXingzuo()));
		mAgeIndex = Data.getUserData().getUser().getAge();
		mXingzuoIndex = Data.getUserData().getUser().getXingzuo();
	}

	private void initViews() {
		// android.R.id.content holds the inflated layout, so the typeface walk covers every view
		// in it.
		ViewGroup v = (ViewGroup)getWindow().findViewById(android.R.id.content);
		setTypeFace(v);
		mGenderSpinner = (Spinner) findViewById(R.id.gender_select);
		
		String[] mGenderSrc = getResources().getStringArray(
				R.array.gender_selector);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.mobile_privacy_item,mGenderSrc);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(spinnerAdapter);

		mAgeView = (TextView) findViewById(R.id.age_field);
		mConstellation = (TextView) findViewById(R.id.constellation_field);

	}

	private void setListeners() {
		findViewById(R.id.back).setOnClickListener(this);
		mAgeView.setOnClickListener(this);
		mConstellation.setOnClickListener(this);

		mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Inverse of setSelection(mGender - 1): position 0 stores gender 1.
				mGender = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;
		case R.id.age_field:
			showWheelPicker(getResources().getStringArray(R.array.age),
					mAgeView);
			break;
		case R.id.constellation_field:
			showWheelPicker(
					getResources().getStringArray(R.array.constellation),
					mConstellation);
			break;
		default:
			break;
		}
	}
	/**
	 * Until this runs, selections exist only in the working fields; this copies all three to the
	 * shared user before returning the result.
	 */
	private void onBack() {
		Data.getUserData().getUser().setAge(mAgeIndex);
		Data.getUserData().getUser().setXingzuo(mXingzuoIndex);
		Data.getUserData().getUser().setSex(mGender);
		Intent intent = new Intent();
		intent.putExtra("flag", true);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Walks the tree depth first, changing only TextViews whose text is exactly ">" or "k"; other
	 * text keeps its font.
	 */
	private void setTypeFace(ViewGroup v) {
		Typeface tf = Data.getCustomedTypeface();
		for (int i = 0; i < v.getChildCount(); i++) {
			View view = v.getChildAt(i);
			if (view instanceof TextView) {
				TextView t = (TextView) view;
				String s = t.getText().toString();
				if (s.equals(">") || s.equals("k")) {
					t.setTypeface(tf);
				}
			}
			// Checked separately from the TextView test, so the walk reaches nested layouts at any
			// depth.
			if (view instanceof ViewGroup) {
				ViewGroup child = (ViewGroup) view;
				setTypeFace(child);
			}
		}
	}
	/**
	 * The wheel always opens on the middle entry, not the current value; for 12 entries it starts
	 * at index 6. Confirm writes the chosen string to the label and its index to the field
	 * matching the view's id; cancel changes nothing.
	 */
	private void showWheelPicker(final String[] src, final TextView view) {
		View wheelLo = LayoutInflater.from(this)
				.inflate(R.layout.wheel_lo, null);
		final WheelView wheel = (WheelView) wheelLo.findViewById(R.id.wheel);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				src);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(src.length / 2);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setView(wheelLo)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								view.setText(src[wheel.getCurrentItem()]);
								if(view.getId() ==R.id.age_field){
									mAgeIndex = wheel.getCurrentItem();
								}else if(view.getId() == R.id.constellation_field){
									mXingzuoIndex = wheel.getCurrentItem();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's ACTION_DOWN calls onBack. The method returns false for every key
		// without calling super, so no key event goes on to the window's views.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return false;
	}
}
