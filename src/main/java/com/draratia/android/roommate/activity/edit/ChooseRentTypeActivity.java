/*
 * Lets the user choose between offering (5) and seeking (6) a rental, and logs an analytics event
 * on entry and on each choice. When Next is tapped it passes the choice as the "rent_type" extra
 * to EditLocationActivity.
 */
package com.draratia.android.roommate.activity.edit;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.LoginBaseActivity;

public class ChooseRentTypeActivity extends LoginBaseActivity {

    // rent type: 5 = chuzu (offering), 6 = qiuzu (seeking)
    private int mType = 6;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_choose_rent_type);
        MobClickCombiner.onEvent(this, "Demand_add_2_5", "Demand_select_enter");
        init();
    }

    private void init() {

        // back
        TextView mBackView = (TextView) findViewById(R.id.back);
        Typeface tf = Data.getCustomedTypeface();
        mBackView.setTypeface(tf);
        // The activity itself listens for clicks on both back and next, and onClick tells them
        // apart by view id.
        mBackView.setOnClickListener(this);

        // user type
        RadioGroup mUserType = (RadioGroup) findViewById(R.id.user_type);
        mUserType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MobClickCombiner.onEvent(ChooseRentTypeActivity.this, "Demand_add_2_5", "Demand_select_clicks");
                // Any checked id other than the rent option maps to 6, the same value the field
                // starts with, so seeking applies until offering is chosen.
                if (checkedId == R.id.user_type_rent)
                    mType = 5;
                else
                    mType = 6;
            }
        });

        // next
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // This screen finishes after starting the next one, so backing out of the location
                // screen does not return here.
                Intent intent = new Intent(this, EditLocationActivity.class);
                intent.putExtra("rent_type", mType);
                startActivity(intent);
                finish();
            default:
                break;
        }
    }
}
