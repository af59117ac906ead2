/*
 * Sorts contacts by the first character of the pinyin of their name's first character. It stores
 * that pinyin on each contact before sorting, and changes and returns the same list.
 */
package com.draratia.android.roommate.utils;

import android.content.Context;

import com.draratia.android.roommate.data.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class ContactSort {
	// 按姓名首字拼音的首字符排序
    public static ArrayList<ContactInfo> getAllSortFiles(Context cont, ArrayList<ContactInfo> data) throws BadHanyuPinyinOutputFormatCombination {
    	for(ContactInfo conactinfo : data) {
    		// 取姓名首字的拼音
    		String str = PinyinUtils.chineneToSpell(""+conactinfo.getName().substring(0, 1));
    		conactinfo.setName_pinyin(str);
    	}
    	
        // Only the first pinyin character is compared, so contacts starting with the same letter
        // compare equal. Collections.sort is stable, so they keep their input order. An empty name
        // or empty pinyin makes substring or charAt throw.
        Collections.sort(data, new Comparator<ContactInfo>() {

            @Override
            public int compare(ContactInfo f1, ContactInfo f2) {
            	char con1 = f1.getName_pinyin().charAt(0);
        		char con2 = f2.getName_pinyin().charAt(0);
        		if (con1 == con2) {
        			return 0;
        		} else if (con1 > con2) {
        			return 1;
        		} else {
        			return -1;
        		}
            }
        });
        return data;
    }
}
