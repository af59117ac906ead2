package com.draratia.android.roommate.myinterface;

public interface SizeCallBack {
   
    /**
     * 所要的view 的大小 
     * @param key  
     * @param width view的宽
     * @param height  view的高
     * @param button_size_array view 左上角的坐标位置
     */
    public void getViewSize(int key, int width, int height,
            int[] button_size_array);

    /**
     * Carries no sizes; measured values arrive only through getViewSize.
     */
    public void onGlobalLayout();

}
