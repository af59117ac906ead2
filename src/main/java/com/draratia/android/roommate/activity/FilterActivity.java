/*
 * Lets the user pick listing filters (gender, listing type, distance and a price range) and hands
 * them back to the caller. init loads the saved FilterData, copies its values into the sex, type,
 * distance and price fields, and marks the matching options. Taps and seek-bar moves then change
 * only those fields and the highlights. The filter_commit tap writes the fields back into the
 * FilterData, persists it through FilterDataPreference and returns them as Intent extras with
 * RESULT_OK; leaving through back or the back view drops the edits.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.FilterData;
import com.draratia.android.roommate.utils.FilterDataPreference;
import com.draratia.android.roommate.views.RangeSeekBar;

/**
 * Registers itself as the price bar listener, and every option view also gets this activity as its
 * click listener, so all taps arrive in onClick.
 */
public class FilterActivity extends BaseActivity implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    private TextView mFilterSexNone;
    private TextView mFilterSexMale;
    private TextView mFilterSexFemale;
    private TextView mFilterTypeNone;
    private TextView mFilterTypeQiuzu;
    private TextView mFilterTypeChuzu;
    private TextView mFilterTypeXiaozu;
    private TextView mFilterDistanceNone;
    private TextView mFilterDistance500;
    private TextView mFilterDistance1000;
    private TextView mFilterDistance3000;
    private TextView mFilterCommit;
    private TextView mBack;

    private TextView mPrice;

    private RangeSeekBar<Integer> mSeekBar;

    /**
     * Working copies of the filter, which init overwrites from the saved FilterData. 30000 is the
     * value set by the no-limit distance option and 246 the value set by the no-limit type option.
     */
    private int distance = 30000;
    private int sex = 0;
    private int type = 246;
    /**
     * Prices are multiples of 50 from 0 to 2500. An upper price of 2500 is the open-ended top of
     * the range and freshPrice shows it as having no upper limit.
     */
    private int lowerPrice = 0;
    private int upperPrice = 0;
    /**
     * Saved filter loaded in init; only the commit tap writes the edited fields back into it.
     */
    private FilterData mFilterCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        init();
    }

    private void init() {
        // The bar spans steps 0 to 50. onRangeSeekBarValuesChanged multiplies each step by 50, so
        // step 50 is the 2500 top price.
        mSeekBar = new RangeSeekBar<Integer>(0, 50, this);
        mSeekBar.setOnRangeSeekBarChangeListener(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.seekbar);
        layout.addView(mSeekBar);
        // Must be read before the option switches below, because they select views from its
        // values.
        mFilterCondition = FilterDataPreference.readAccessToken(this);
        mFilterSexNone = (TextView) findViewById(R.id.filter_sex_none);
        mFilterSexMale = (TextView) findViewById(R.id.filter_sex_male);
        mFilterSexFemale = (TextView) findViewById(R.id.filter_sex_female);

        mFilterTypeNone = (TextView) findViewById(R.id.filter_type_none);
        mFilterTypeQiuzu = (TextView) findViewById(R.id.filter_type_qiuzu);
        mFilterTypeChuzu = (TextView) findViewById(R.id.filter_type_chuzu);
        mFilterTypeXiaozu = (TextView) findViewById(R.id.filter_type_xiaozu);

        mFilterDistanceNone = (TextView) findViewById(R.id.filter_distance_nolimit);
        mFilterDistance500 = (TextView) findViewById(R.id.filter_distance_500);
        mFilterDistance1000 = (TextView) findViewById(R.id.filter_distance_1000);
        mFilterDistance3000 = (TextView) findViewById(R.id.filter_distance_3000);

        mFilterCommit = (TextView) findViewById(R.id.filter_commit);
        mBack = (TextView) findViewById(R.id.back);
        mPrice = (TextView) findViewById(R.id.price_text);

        mBack.setTypeface(Data.getCustomedTypeface());

        mBack.setOnClickListener(this);

        mFilterSexNone.setOnClickListener(this);
        mFilterSexMale.setOnClickListener(this);
        mFilterSexFemale.setOnClickListener(this);

        mFilterTypeNone.setOnClickListener(this);
        mFilterTypeQiuzu.setOnClickListener(this);
        mFilterTypeChuzu.setOnClickListener(this);
        mFilterTypeXiaozu.setOnClickListener(this);

        mFilterDistanceNone.setOnClickListener(this);
        mFilterDistance500.setOnClickListener(this);
        mFilterDistance1000.setOnClickListener(this);
        mFilterDistance3000.setOnClickListener(this);

        mFilterCommit.setOnClickListener(this);

        sex = mFilterCondition.getGender();
        type = mFilterCondition.getWantType();
        lowerPrice = mFilterCondition.getPriceLower();
        upperPrice = mFilterCondition.getPriceUpper();
        // A stored upper price of 0 is taken as the top of the range, so the right thumb starts at
        // the end and the label reads as having no upper limit.
        if (upperPrice == 0) {
            upperPrice = 2500;
        }
        distance = mFilterCondition.getDistance();

        // A value that matches no case, here and in the two switches below, leaves every option in
        // that group unselected.
        switch (sex) {
            case 0:
                mFilterSexNone.setSelected(true);
                break;
            case 1:
                mFilterSexMale.setSelected(true);
                break;
            case 2:
                mFilterSexFemale.setSelected(true);
                break;
            default:
                break;
        }

        switch (type) {
            case 246:
                mFilterTypeNone.setSelected(true);
                break;
            case 64:
                mFilterTypeQiuzu.setSelected(true);
                break;
            case 56:
                mFilterTypeChuzu.setSelected(true);
                break;
            case 128:
                mFilterTypeXiaozu.setSelected(true);
                break;
            default:
                break;
        }

        switch (distance) {
            case 30000:
                mFilterDistanceNone.setSelected(true);
                break;
            case 500:
                mFilterDistance500.setSelected(true);
                break;
            case 1000:
                mFilterDistance1000.setSelected(true);
                break;
            case 3000:
                mFilterDistance3000.setSelected(true);
                break;
            default:
                break;
        }

        // Each price is passed as a fraction of 2500; for example, 500 and 2500 give 0.2 and 1.0.
        mSeekBar.setProgress(lowerPrice / 2500.0, upperPrice / 2500.0);
        // Runs after all price fields are final, so the label shows the loaded range.
        freshPrice();
    }

    /**
     * Label rules: 0 and 2500 show 不限; lower 500 with upper 2500 shows 500以上; 500 and 1500 show
     * 500~1500.
     */
    private void freshPrice() {
        if (lowerPrice == 0 && upperPrice == 2500) {
            mPrice.setText("不限");
        } else if (upperPrice == 2500) {
            mPrice.setText(lowerPrice + "以上");
        } else {
            mPrice.setText(lowerPrice + "~" + upperPrice);
        }
    }

    /**
     * Makes the sex options act like radio buttons: it clears all three, selects the tapped view
     * and records an analytics event. The caller has already set the sex field.
     */
    private void freshSex(View v) {
        MobClickCombiner.onEvent(this, "Filter_2_5", "Sex_change");
        mFilterSexNone.setSelected(false);
        mFilterSexMale.setSelected(false);
        mFilterSexFemale.setSelected(false);
        v.setSelected(true);
    }

    /**
     * Same radio-style highlighting for the four type options; the caller has already set type.
     */
    private void freshType(View v) {
        MobClickCombiner.onEvent(this, "Filter_2_5", "Type_change");
        mFilterTypeNone.setSelected(false);
        mFilterTypeQiuzu.setSelected(false);
        mFilterTypeChuzu.setSelected(false);
        mFilterTypeXiaozu.setSelected(false);
        v.setSelected(true);
    }

    /**
     * Same radio-style highlighting for the four distance options; the caller has already set
     * distance.
     */
    private void freshDistance(View v) {
        MobClickCombiner.onEvent(this, "Filter_2_5", "Type_distance");
        mFilterDistanceNone.setSelected(false);
        mFilterDistance500.setSelected(false);
        mFilterDistance1000.setSelected(false);
        mFilterDistance3000.setSelected(false);
        v.setSelected(true);
    }

    /**
     * Closes with the same exit animation as the back view and calls no setResult, so edits made
     * on this screen are not saved.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_up_out, R.anim.slide_top_to_bottom);
    }

    @Override
    public void onClick(final View v) {

        // Each option case sets its field before calling the matching fresh method. Nothing is
        // persisted until filter_commit.
        switch (v.getId()) {

            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_up_out, R.anim.slide_top_to_bottom);
                break;
            case R.id.filter_sex_none:
                sex = 0;
                freshSex(v);
                break;
            case R.id.filter_sex_male:
                sex = 1;
                freshSex(v);
                break;
            case R.id.filter_sex_female:
                sex = 2;
                freshSex(v);
                break;

            case R.id.filter_type_none:
                type = 246;
                freshType(v);
                break;
            case R.id.filter_type_chuzu:
                type = 56;
                freshType(v);
                break;
            case R.id.filter_type_qiuzu:
                type = 64;
                freshType(v);
                break;
            case R.id.filter_type_xiaozu:
                type = 128;
                freshType(v);
                break;

            case R.id.filter_distance_nolimit:
                distance = 30000;
                freshDistance(v);
                break;
            case R.id.filter_distance_500:
                distance = 500;
                freshDistance(v);
                break;
            case R.id.filter_distance_1000:
                distance = 1000;
                freshDistance(v);
                break;
            case R.id.filter_distance_3000:
                distance = 3000;
                freshDistance(v);
                break;
            case R.id.filter_commit:
                MobClickCombiner.onEvent(this, "Filter_2_5", "Other_filter_now");
                Intent i = new Intent();
                // The same five values go into the saved FilterData and into the result extras, so
                // the next opening of this screen starts from the filter just applied.
                mFilterCondition.setGender(sex);
                mFilterCondition.setWantType(type);
                mFilterCondition.setDistance(distance);
                mFilterCondition.setPriceLower(lowerPrice);
                mFilterCondition.setPriceUpper(upperPrice);
                FilterDataPreference.keepAccessToken(this, mFilterCondition);
                i.putExtra("gender", sex);
                i.putExtra("rent_type", type);
                i.putExtra("pl", lowerPrice);
                i.putExtra("pu", upperPrice);
                i.putExtra("distance", distance);
                // setResult comes before finish so that the caller receives these extras.
                setResult(RESULT_OK, i);
                finish();

                break;

        }

    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
            Integer maxValue, boolean min) {
        // Turns steps into prices: thumbs at 10 and 30 give 500 and 1500, shown as 500~1500. The
        // min flag is not used.
        lowerPrice = minValue * 50;
        upperPrice = maxValue * 50;
        freshPrice();
    }
}
