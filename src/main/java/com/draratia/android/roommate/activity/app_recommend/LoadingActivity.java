/*
 * Lets helper objects follow this activity's lifecycle: each registered LifeCycleMoniter is called
 * in registration order on resume, pause, stop and destroy, always before the matching super call.
 */
package com.draratia.android.roommate.activity.app_recommend;

import android.view.View;

import com.draratia.android.roommate.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity {
    
    protected List<LifeCycleMoniter> mMonitors;
    /**
     * The list is created on the first registration, and a monitor added twice is called twice for
     * each event.
     */
    public void addLifeCycleMonitor(LifeCycleMoniter monitor)  {
        if (mMonitors == null) {
            mMonitors = new ArrayList<LifeCycleMoniter>();
        }
        
        mMonitors.add(monitor);
        
    }
    
    /**
     * Left empty, so clicks routed here do nothing unless a subclass overrides it.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        if (mMonitors != null) {
            for (LifeCycleMoniter monitor:mMonitors) {
                monitor.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        
        
        if (mMonitors != null) {
            for (LifeCycleMoniter monitor:mMonitors) {
                monitor.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mMonitors != null) {
            for (LifeCycleMoniter monitor:mMonitors) {
                monitor.onStop();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        
        if (mMonitors != null) {
            for (LifeCycleMoniter monitor:mMonitors) {
                monitor.onDestroy();
            }
        }
        super.onDestroy();
    }

    public interface LifeCycleMoniter{
        public void onResume();
        public void onPause();
        public void onStop();
        public void onDestroy();
    }
}
