/*
 * Holds a user's question answers parsed from JSON: answered pairs are mapped by question id, and
 * unanswered question ids are kept in a list. The JSON text is kept as well, so
 * UserDetailData.saveWenda can cache it and UserDetailData.loadData can parse it again.
 */
package com.draratia.android.roommate.data;

import android.util.SparseIntArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaData {

    /**
     * A sparse Question -> Answer map
     */
    private SparseIntArray answered = new SparseIntArray();

    /**
     * Ids of questions without an answer, in the order they appear in the JSON.
     */
    private ArrayList<Integer> noAnswer = new ArrayList<Integer>();

    private String wendaJson;
    
    /**
     * Clears both collections and keeps the JSON text before reading the arrays. A string that is
     * not valid JSON throws first and leaves the bean unchanged. A bad element stops the parse but
     * keeps earlier entries. A repeated question id keeps the last answer.
     */
    public static void parseJson(String data, WendaData mBean) {
        try {
            JSONObject json = new JSONObject(data);
            mBean.getAnswered().clear();
            mBean.getNoAnswer().clear();
            mBean.setWendaJson(json.toString());
            if (json.has("answered")) {
                final JSONArray array = json.getJSONArray("answered");
                for (int i = 0; i < array.length(); i++) {
                    mBean.getAnswered().put(array.getJSONObject(i).getInt("question"),
                            array.getJSONObject(i).getInt("answer"));
                }
            }

            if (json.has("not_anwsered")) {
                final JSONArray array = json.getJSONArray("not_anwsered");
                for (int i = 0; i < array.length(); i++) {
                    mBean.getNoAnswer().add(array.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public SparseIntArray getAnswered() {
        return answered;
    }

    public ArrayList<Integer> getNoAnswer() {
        return noAnswer;
    }

    public String getWendaJson() {
        return wendaJson;
    }

    public void setWendaJson(String wendaJson) {
        this.wendaJson = wendaJson;
    }

}
