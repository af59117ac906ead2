/*
 * Groups contacts by the first letter of their pinyin. getGroupName collects distinct uppercase
 * letters in the order they appear. getGroupItemCount then gathers the contacts for each letter
 * into a shared static map and fills a parallel count array that getGroupitemcount returns. Call
 * getGroupName first, then getGroupItemCount, before reading counts.
 */
package com.draratia.android.roommate.utils;

import com.draratia.android.roommate.data.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GetGroupChild {

	/**
	 * groupname is rebuilt on each getGroupName call, so it holds only letters from that call.
	 */
	private static ArrayList<Character> groupname = new ArrayList<Character>();
	/**
	 * This map is never reset, so letters from earlier calls stay in it next to the current ones.
	 */
	private static HashMap<Character, ArrayList<ContactInfo>> groupitemcount = new HashMap<Character, ArrayList<ContactInfo>>();
	/**
	 * Filled by getGroupItemCount, one entry per group. It stays null until that method runs.
	 */
	private static int[] arr;
	private static ArrayList<ContactInfo> groupitemname;

	/**
	 * con11 skips a letter that repeats the one just seen, and contains() catches repeats that are
	 * not next to each other. Example: pinyin starting z, z, a, z gives [Z, A].
	 */
	public static ArrayList<Character> getGroupName(
			ArrayList<ContactInfo> contactList) {
		groupname = new ArrayList<Character>();
		char con11 = '\0';
		for (ContactInfo contactInfo : contactList) {
			// The first contact with no pinyin ends the whole scan, so contacts after it add no
			// groups.
			if (contactInfo.getName_pinyin() == null || contactInfo.getName_pinyin().length() == 0) {
				break;
			} else {
				if(contactInfo.getName() != null)
				{
					char con1 = contactInfo.getName_pinyin().charAt(0);
					if (isLetter(con1)) {
						con1 = Character.toUpperCase(con1);
						if (con11 == con1) {
		
						} else {
							con11 = con1;
							if (!groupname.contains(con11)) {
								groupname.add(con11);
							}
						}
					}
				}
			}
		}
		return groupname;
	}
	
	/**
	 * True only for ASCII a–z, A–Z, or '#'.
	 */
	static boolean isLetter(char c)
	{
		if((c >= 97 && c <= 122) || (c >= 65 && c <= 90) || c == '#')
			{
			return true;
			}
		else
			{
			return false;
			}
	}

	/**
	 * A contact joins a group only when its pinyin's first character is exactly that group
	 * character, case included.
	 */
	public static HashMap<Character, ArrayList<ContactInfo>> getGroupItemCount(
			ArrayList<ContactInfo> contactList, ArrayList<Character> groupname) {

		arr = new int[groupname.size()];

		for (int i = 0; i < groupname.size(); i++) {
			groupitemname = new ArrayList<ContactInfo>();
			for (ContactInfo contactInfo : contactList) {
				if (contactInfo.getName_pinyin() == null || contactInfo.getName_pinyin().length() == 0) {
					// As in getGroupName, the first contact with no pinyin stops the scan for this
					// letter.
					break;
				} else {
					char con1 = contactInfo.getName_pinyin().charAt(0);
					if (con1 == groupname.get(i)) {
						groupitemname.add(contactInfo);
					}
				}
			}

			// arr[i] is the size of group i, so arr has the same order as groupname.
			arr[i] = groupitemname.size();
			groupitemcount.put(groupname.get(i), groupitemname);
		}
		return groupitemcount;
	}

	public static int[] getGroupitemcount() {
		return arr;
	}
}
