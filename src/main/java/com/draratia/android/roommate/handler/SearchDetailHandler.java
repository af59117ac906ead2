/*
 * Turns a server reply for one listing's detail into a DetailData and reports it through the
 * SearchLisener given at construction. When what is 1, handleMessage reads the JSON string stored
 * under "data" in the message bundle and passes it to the static decode. It then calls onFinish
 * with the result, or onFailed with the status code that decode left in the static error field.
 * decode fills the top-level fields itself, then hands the same "data" object to helpers for
 * messages, pictures, the renting-out part (with its community) and the renting-in part (with its
 * locations). A JSONException in any of them aborts the whole decode.
 */
package com.draratia.android.roommate.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.data.CommunityData;
import com.draratia.android.roommate.data.DetailData;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.MessageDetailData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.myinterface.SearchLisener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailHandler extends Handler {

	private SearchLisener<DetailData> callBack;

	public SearchDetailHandler(SearchLisener<DetailData> callBack) {
		this.callBack = callBack;
	}

	/**
	 * Shared by every instance and by each static decode call: decode sets 3, 4 or 5 on failure,
	 * and handleMessage reads it right after decode returns null. A null json leaves it at
	 * whatever the last call set, 0 at start.
	 */
	private static int error=0;

	@Override
	public void handleMessage(Message msg) {
		// what 1 means a reply arrived; any other what is forwarded to onFailed as the failure
		// code itself.
		switch (msg.what) {
		case 1:
			if (callBack != null) {
				Bundle bundle = msg.getData();
				String json = bundle.getString(DATA);
				DetailData data = decode(json);
				if (data != null) {
					callBack.onFinish(data);
				} else {
					callBack.onFailed(error);
				}

			}
			break;
		default:
			if (callBack != null) {
				callBack.onFailed(msg.what);
			}
			break;
		}
		super.handleMessage(msg);
	}

	private static final String DATA = "data";

	/**
	 * Returns null unless "message" is "success" and the "data" object parses. A status of
	 * "exception" sets error to 3, "quit" sets 4, and any other status or a JSON error sets 5.
	 */
	public static DetailData decode(String json) {
		DetailData detaildata=null;
		if (json != null) {
			try {
					JSONObject job = new JSONObject(json);
					String state=job.getString("message");
					if("success".equals(state)){
						JSONObject obj=job.getJSONObject(DATA);
						if(obj!=null){
							detaildata=new DetailData();
							// Each optional key is copied only when present, leaving the
							// DetailData default otherwise. A present key of the wrong type, such
							// as "gender" holding non-numeric text, throws and drops the whole
							// result.
							if (obj.has("qq")) {
							detaildata.chatQQ = obj.getString("qq");
							}
							if (obj.has("user_id")) {
							detaildata.userId = obj.getLong("user_id");
							}
							if (obj.has("share_url")) {
							detaildata.shareUrl = obj.getString("share_url");
							}
							if (obj.has("rent_type")) {
							detaildata.shareType = obj.getInt("rent_type");
							}
							if (obj.has("gender")) {
							detaildata.sex = obj.getInt("gender");
							}
							if (obj.has("phone")) {
							detaildata.phone = obj.getString("phone");
							}
							if (obj.has("modify_time")) {
							detaildata.updateDate=obj.getString("modify_time");
							}
							if (obj.has("age")) {
							detaildata.age=obj.getString("age");
							}
							if (obj.has("constellation")) {
							detaildata.constellation=obj.getString("constellation");
							}
							if (obj.has("login_time")) {
							detaildata.loginDate=obj.getString("login_time");
							}
							if (obj.has("birthday")) {
							detaildata.brithDay=obj.getString("birthday");
							}
							if (obj.has("sns_type")) {
							detaildata.snsType=obj.getInt("sns_type");
							}
							if (obj.has("nickname")) {
							detaildata.name=obj.getString("nickname");
							}
							if (obj.has("avatar")) {
							detaildata.thumbNailKey=obj.getString("avatar");
							}
							if (obj.has("want_type")) {
							detaildata.rentType=obj.getInt("want_type");
							}
							if (obj.has("msg_count")) {
							detaildata.messageCount=obj.getInt("msg_count");
							}									
							if (obj.has("is_private")) {
								detaildata.isShowPhoneNumber=obj.getBoolean("is_private");
							}
							if (obj.has("is_collected")) {
								detaildata.is_collected=obj.getBoolean("is_collected");
							}							
							// Messages and pictures are parsed only when their keys exist; the
							// rent-out and rent-in helpers always run because they set defaults
							// for missing keys.
							if (obj.has("msgs/")) {
							decodeMessages(detaildata, obj);
							}
							if (obj.has("pics")) {
							decodePicture(detaildata, obj);
							}
							decodeRentOut(detaildata, obj);
							decodeRentIn(detaildata, obj);
						} else {
							error=5;
						}

					}else if("exception".equals(state)){
						error=3;
					}else if("quit".equals(state)){
						error=4;
					}else{
						error=5;
					}
			 
			} catch (JSONException e) {
				error=5;
				e.printStackTrace();
				detaildata=null;
			}
		}
		return detaildata;
	}

	/**
	 * Builds a thumbnail URL for each picture key and keeps the raw key too: key "k1" becomes the
	 * server base followed by "display/k1/160x160c.jpg". An empty array leaves mPicList untouched.
	 */
	private static void decodePicture(DetailData data, JSONObject obj)
			throws JSONException {
		JSONArray array = obj.getJSONArray("pics");

		if (array != null && array.length() > 0) {
			data.mPicList = new ArrayList<PictureData>(array.length());
			for (int i = 0; i < array.length(); i++) {
				PictureData d = new PictureData();
				d.setUrl(String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg", array.getString(i)));
				d.setKey(array.getString(i));
				data.mPicList.add(d);
			}
		}
	}

	/**
	 * Fills the renting-out fields; when absent, the declaration falls back to a fixed placeholder
	 * text and the price to "0".
	 */
	private static void decodeRentOut(DetailData data, JSONObject obj)
			throws JSONException {

		if (obj.has("rent_declaration")) {
			data.rentDeclaration = obj.getString("rent_declaration");
		} else {
			data.rentDeclaration = "暂无宣言";
		}

		 if (obj.has("rent_price")) {
	         data.rentPrice = obj.getString("rent_price");
	         }else{
	         data.rentPrice = "0";   
	        }
		 	String rent_recording;
        if (obj.has("rent_recording")) {
        	rent_recording = obj.getString("rent_recording");
         // Only a value longer than two characters becomes a download URL, base +
         // "download/<value>.mp3"; shorter values leave rentVoiceUrl unset.
         if (rent_recording != null && rent_recording.length() > 2) {
        	 rent_recording=String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "download/%s.mp3",rent_recording);
        	 data.rentVoiceUrl=rent_recording;
         }
        }
         
        if (obj.has("rent_record_len")) {
        	data.rentVoiceLength=obj.getInt("rent_record_len");
		}
		if (obj.has("community")) {

			JSONObject o = obj.getJSONObject("community");
			if (o != null) {
				CommunityData c = new CommunityData();

				if (o.has("name")) {
					c.setName(o.getString("name"));
				}
				 // Coordinates arrive as integers scaled by 100000, so 3990000 becomes 39.9.
				 if (o.has("latitude")) {
				 c.setLatitude(o.getInt("latitude")/100000d);
     			}
				 if (o.has("longitude")) {
				 c.setLongitude(o.getInt("longitude")/100000d);
				 }
				 
				// zone takes precedence; district is used only when zone is absent.
				if (o.has("zone")) {
                     c.setDistrict(o.getString("zone"));
     			}else if (o.has("district")) {
                     c.setDistrict(o.getString("district"));
         			}
				// A community with latitude or longitude below 10, or with no name, is dropped, so
				// data.community becomes null even though the key was present.
				if(c.getLatitude()<10||c.getLongitude()<10||StringUtils.isEmpty(c.getName())){
					c=null;
				}
                data.community = c;
			}
		}
	}

	/**
	 * Fills the renting-in fields; unlike decodeRentOut, a missing declaration gets no fallback
	 * text, and only a missing price defaults to "0".
	 */
	private static void decodeRentIn(DetailData data, JSONObject obj)
			throws JSONException {

		 if (obj.has("share_declaration")) {
		 data.shareDeclaration = obj.getString("share_declaration");
       }

		if (obj.has("share_price")) {
			data.sharePrice = obj.getString("share_price");
		} else {
			data.sharePrice = "0";
		}
		String share_recording;
        if (obj.has("share_recording")) {
        	share_recording = obj.getString("share_recording");
        	 // Same rule as the rent recording: more than two characters turns the value into base
        	 // + "download/<value>.mp3".
        	 if (share_recording != null && share_recording.length() > 2) {
        		 share_recording=String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "download/%s.mp3",share_recording);
        		 data.shareVoiceUrl=share_recording;
        	 }
        }
         
        if (obj.has("share_record_len")) {
       	 data.shareVoiceLength=obj.getInt("share_record_len");
		}
		if (obj.has("locations")) {
			JSONArray array = obj.getJSONArray("locations");

			if (array != null && array.length() > 0) {
				data.mLocationList = new ArrayList<LocationData>(array.length());

				for (int i = 0; i < array.length(); i++) {
					LocationData d = new LocationData();
					// Each locations entry must be an object; its coordinates use the same 100000
					// scale, and its integer loc_id is stored as a string key, so 17 becomes "17".
					JSONObject o = array.getJSONObject(i);

					if (o.has("loc_name")) {
						d.setName(o.getString("loc_name"));
					}
					 if (o.has("latitude")) {
					d.setLatitude(o.getInt("latitude")/100000d);
       			}
					 if (o.has("longitude")) {
					d.setLongitude(o.getInt("longitude")/100000d);
					 }
	                 if (o.has("loc_id")) {
	                 d.setKey(String.valueOf(o.getInt("loc_id")));
					 }
					data.mLocationList.add(d);

				}
			}
		}
	}

	/**
	 * Converts every entry of the "msgs/" array into a MessageDetailData and always replaces
	 * mLeaveMessage, even with an empty list.
	 */
	private static void decodeMessages(DetailData detaildata, JSONObject obj) throws JSONException{
		JSONArray jsonArray = obj.getJSONArray("msgs/");
		ArrayList<MessageDetailData> datas = new ArrayList<MessageDetailData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
			MessageDetailData data = new MessageDetailData();
			if (jsonObj.has("recording")) {
				String messgae_recording=jsonObj.getString("recording");
				 // A recording longer than two characters is turned into a download URL and
				 // flagged as a recording; otherwise the raw value is stored unchanged.
				 if (messgae_recording != null && messgae_recording.length() > 2) {
					 messgae_recording=String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "download/%s.mp3",messgae_recording);
		        	 data.setRecording(true);
		         }
				data.setRecording(messgae_recording);
			}
			if(jsonObj.has("auther")){
				data.setUserId(jsonObj.getLong("auther"));
			}
			if(jsonObj.has("rent_type")){
				data.setRentType(jsonObj.getInt("rent_type"));
			}
			if(jsonObj.has("nickname")){
				String refName=jsonObj.getString("nickname");
				// Nicknames over 10 characters are cut to their first 10 plus "...", so a
				// 12-character name shows as 13 characters.
				if(refName.length()>10){
					refName=refName.substring(0,10)+"...";
				}
				data.setRefName(refName);
	           }
			if(jsonObj.has("sns_type")){
				data.setAccoutType(jsonObj.getInt("sns_type"));
	        }
			if(jsonObj.has("content")){
				data.setContent(jsonObj.getString("content"));
	        }
			if (jsonObj.has("avatar")) {
				String messgae_head_icon=jsonObj.getString("avatar");
				// Avatars already given as http or https URLs are used as is; bare keys get the
				// 160x160 display URL on the server base.
				if(!messgae_head_icon.startsWith("http://") && !messgae_head_icon.startsWith("https://")){
					messgae_head_icon=String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "display/%s/160x160c.jpg",messgae_head_icon);
				}
				data.setImageUrl(messgae_head_icon);
			}
			if(jsonObj.has("time")){
				data.setMessageTime(jsonObj.getLong("time"));
	        }
			if(jsonObj.has("recording_len")){
				data.setRecording_len(jsonObj.getInt("recording_len"));
	        }
			datas.add(data);
		}
		detaildata.mLeaveMessage=datas;
	}

}
