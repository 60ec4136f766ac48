/*
 * Holds the class contact book: teachers and parents parsed from a JSON object's "teacher" and
 * "parent" arrays. Each element becomes a Contact with an upper-cased pinyin and its first letter,
 * is deduplicated in a HashSet and is stored sorted by pinyin. parseJson saves the result under a
 * key built from the current person id. ContactAll.parseJson can also build an instance from its
 * own parent and class teacher lists when none is stored.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 家校通、家长通讯录、老师通讯录
 */
public class ContactClass implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**
     * Key prefix plus person id, fixed at class load and rebuilt in parseJson before saving;
     * ContactAll reads and writes the cache under this same field.
     */
    public static String key = "eyu.contact.class" + EyuPreference.I().getPersonId();
    
    /**
     * Sorts by pinyin string; if either contact has no pinyin, the two compare equal.
     */
    static Comparator<Contact> comparator = new Comparator<Contact>(){
        @Override
        public int compare(Contact lhs, Contact rhs) {
            int ret = 0;
            String lhsZimu = lhs.getPinYin();
            String rhsZimu = rhs.getPinYin();
            
            if(lhsZimu != null && rhsZimu != null){
                ret = lhsZimu.compareTo(rhsZimu);
            }
            return ret;
        }
    };
    
    /**
     * Replaced by parseJson only for a non-empty array; otherwise the empty list from construction
     * remains.
     */
    private List<Contact> mTeacherList = new ArrayList<Contact>();
    private List<Contact> mParentList = new ArrayList<Contact>();
    
    /**
     * Returns null for empty text or text the JSONObject constructor rejects; otherwise saves the
     * instance under key and returns it, with empty lists for absent arrays.
     */
    public static ContactClass parseJson(String json){
        
        ContactClass contact = null;
        JSONObject jsonObject;
        
        if(!TextUtils.isEmpty(json)){
            try {
                jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    contact = new ContactClass();
                    JSONArray teacher = jsonObject.optJSONArray("teacher");
                    JSONArray parent = jsonObject.optJSONArray("parent");
                    JSONObject tObject;
                    JSONObject pObject;
                    Contact item = null;
                    
                    HanziConver inst = HanziConver
                            .getInst(EyuApplication.I);
                    String name="";
                    String pinyin="";
                    String zimu="";
                    String account="";
                    String mobnum="";
                    String personid="";
                    String usertype="";
                    String classid="";
                    String postName = "";
                    
                    // The HashSets drop entries that Contact's equals and hashCode consider equal;
                    // the order comes later from the sort.
                    Set<Contact> teacherList = new HashSet<Contact>();
                    Set<Contact> parentList = new HashSet<Contact>();

                    if(teacher != null && teacher.length() > 0 ){
                        // Each element gets a fresh Contact, and every value is read again before
                        // use, so nothing carries over from the previous element.
                        for (int i = 0; i < teacher.length(); i++) {
                            item = new Contact();
                            tObject = teacher.optJSONObject(i);
                            account = tObject.optString("account");
                            mobnum = tObject.optString("mobnum");

                            name = tObject.optString("name");
                            // Only a missing or empty name is replaced with ""; the name is not
                            // trimmed here, so any spaces go into the pinyin lookup.
                            if (TextUtils.isEmpty(name)){
                                name = "";
                            }
                            // Example: a first pinyin of "li" gives pinyin "LI" and zimu "L"; an
                            // empty pinyin gives an empty zimu.
                            pinyin = inst
                                    .getPinYinFromFile(name)[0]
                                    .toUpperCase(Locale.getDefault());
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            else
                            {
                                zimu = pinyin;
                            }
                            personid = tObject.optString("personid");
                            usertype = tObject.optString("usertype");
                            // Teachers without a usertype are tagged TEACHER; parents below
                            // default to PARENT.
                            if(TextUtils.isEmpty(usertype)){
                                usertype = UserType.TEACHER.toString();
                            }
                            postName = tObject.optString("postName");


                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            // Teacher contacts get no classid here; only parents carry one.
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            teacherList.add(item);
                        }
                        // Copied into a list because the set has no order; the sorted copy
                        // replaces the field.
                        List<Contact> newTeacherList = new ArrayList<Contact>(teacherList);
                        Collections.sort(newTeacherList, comparator);
                        contact.setmTeacherList(newTeacherList);
                    }
                    
                    if(parent != null && parent.length() > 0){
                        for (int i = 0; i < parent.length(); i++) {
                            item = new Contact();
                            pObject = parent.optJSONObject(i);
                            account = pObject.optString("account");
                            mobnum = pObject.optString("mobnum");

                            name = pObject.optString("name");
                            if (TextUtils.isEmpty(name)){
                                name = "";
                            }
                            pinyin = inst
                                    .getPinYinFromFile(name)[0]
                                    .toUpperCase(Locale.getDefault());
                            if (pinyin.length() > 0) {
                                zimu = pinyin.substring(0, 1);
                            }
                            else
                            {
                                zimu = pinyin;
                            }
                            personid = pObject.optString("personid");
                            usertype = pObject.optString("usertype");
                            classid = pObject.optString("classid");
                            if(TextUtils.isEmpty(usertype)){
                                usertype = UserType.PARENT.toString();
                            }
                            postName = pObject.optString("postName");


                            item.setAccount(account);
                            item.setMobnum(mobnum);
                            item.setName(name);
                            item.setPinYin(pinyin);
                            item.setZimu(zimu);
                            item.setClassid(classid);
                            item.setPersonId(personid);
                            item.setUserType(usertype);
                            item.setPostName(postName);
                            parentList.add(item);
                        }
                        List<Contact> newParentList = new ArrayList<Contact>(parentList);
                        Collections.sort(newParentList, comparator);
                        contact.setmParentList(newParentList);
                    }
                    
                    // Rebuilt from the current person id, so the save goes to that person's key
                    // rather than the one computed at class load.
                    key = "eyu.contact.class" + EyuPreference.I().getPersonId();
                    EyuApplication.I.saveObject(contact, key);
                    
                }
            } catch (JSONException e) {
                // When the constructor throws, contact is still null, and null is returned.
                e.printStackTrace();
            }
        }
        
        return contact;
    }
    

    /**
     * Sorted by pinyin after parseJson; when ContactAll builds the instance, this is the class
     * teacher list from that parse.
     */
    public List<Contact> getmTeacherList() {
        return mTeacherList;
    }


    public void setmTeacherList(List<Contact> mTeacherList) {
        this.mTeacherList = mTeacherList;
    }


    /**
     * Parents sorted by pinyin, each with its classid.
     */
    public List<Contact> getmParentList() {
        return mParentList;
    }


    public void setmParentList(List<Contact> mParentList) {
        this.mParentList = mParentList;
    }
    
}
