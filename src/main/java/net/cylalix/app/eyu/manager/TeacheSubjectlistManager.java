/*
 * Static parsing helpers that turn JSON array text into a list of TeacheSubject objects. Each
 * listed field is copied by name, and the nested classidentity array becomes a list of strings. No
 * request is made here; callers pass in text they already hold.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.TeacheSubject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacheSubjectlistManager {
    public static List<TeacheSubject> paserTeachesubjects(String string) {
        // Empty input returns null. Text that fails to parse as a JSON array is caught and
        // printed, and also returns null. An empty array "[]" gives an empty list.
        List<TeacheSubject> mTeacheSubjects = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(string);
            if (jsonArray != null) {
                mTeacheSubjects = new ArrayList<TeacheSubject>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonTeachesubject = jsonArray.optJSONObject(i);
                    TeacheSubject mTeacheSubject = new TeacheSubject();
                    // optString turns a missing key into an empty string, so an element holding
                    // only classid gets "" for each other string field.
                    mTeacheSubject.setClassid(jsonTeachesubject.optString("classid"));
                    // classidentity stays null when the key is absent or does not hold an array.
                    mTeacheSubject.setClassidentity(paserClassIdentity(jsonTeachesubject.optJSONArray("classidentity")));
                    mTeacheSubject.setClassname(jsonTeachesubject.optString("classname"));
                    mTeacheSubject.setClassNum(jsonTeachesubject.optString("classNum"));
                    mTeacheSubject.setFoundtime(jsonTeachesubject.optString("foundtime"));
                    mTeacheSubject.setGrade(jsonTeachesubject.optString("grade"));
                    mTeacheSubject.setStudysection(jsonTeachesubject.optString("studysection"));
                    mTeacheSubject.setSubjectid(jsonTeachesubject.optString("subjectid"));
                    mTeacheSubject.setSubjectname(jsonTeachesubject.optString("subjectname"));
                    mTeacheSubject.setTeachmaterialid(jsonTeachesubject.optString("teachmaterialid"));
                    mTeacheSubject.setTeachmaterialname(jsonTeachesubject.optString("teachmaterialname"));
                    mTeacheSubjects.add(mTeacheSubject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mTeacheSubjects;
    }

    /**
     * Copies each array entry as text, so ["1",2] becomes "1" and "2". A null array gives null
     * rather than an empty list, so callers can tell an absent key from an empty one.
     */
    private static List<String> paserClassIdentity(JSONArray classidentitys) {
        List<String> mClassidentity = null;
        if (classidentitys != null) {
            mClassidentity = new ArrayList<String>();
            for (int i = 0; i < classidentitys.length(); i++) {
                String classidentity = classidentitys.optString(i);
                mClassidentity.add(classidentity);
            }
        }
        return mClassidentity;
    }
}
