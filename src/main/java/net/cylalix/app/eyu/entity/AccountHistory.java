/*
 * Keeps the accounts used to sign in, most recent first, plus a password map keyed by account;
 * save, remove and update change them and then pass the whole object to saveObject under key.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

/**
 * @Description： 保存登录用过的账号和密码，最近使用的账号排在最前
 */
public class AccountHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String key = "acc.history";

    private List<String> account = new ArrayList<String>();
    private Map<String,String> passwords = new HashMap<String, String>();

    /** 历史记录 */
    public List<String> getAccount() {
        return account;
    }

    public void setAccount(List<String> account) {
        this.account = account;
    }

    public Map<String, String> getPwdMap() {
        return passwords;
    }

    /** 是否已保存该账号 */
    private boolean isAdded(String acc) {
        return account.contains(acc);
    }

    /** 移除曾经用过的历史账号 */
    public boolean remove(String s) {
        // Returns right after the first equal entry, dropping its password too and saving; returns
        // false if nothing matches.
        for (String tmp : account) {
            if (tmp.equals(s)) {
                boolean ok = account.remove(tmp);
                passwords.remove(tmp);
                EyuApplication.I.saveObject(this, key);
                return ok;
            }
        }
        return false;
    }

    //返回列表第一个账号
    public String read() {
        if (account != null && account.size() > 0) {
            return account.get(0);
        }
        return "";
    }

    //获取账号的密码
    public String getPassword(String acc) {
        // Gives "" for an empty account, an unknown one or a stored empty password, never null.
        String passwd = TextUtils.isEmpty(acc) ? "" : passwords.get(acc);
        if(TextUtils.isEmpty(passwd)) {
            return "";
        }
        return passwd;
    }


    //保存账号密码
    public void save(String acc, String pwd) {
        // A new account goes to the front; a known one keeps its place and only its password
        // changes.
        if (!isAdded(acc)) {
            getAccount().add(0, acc);

        }
        getPwdMap().put(acc, pwd);
        EyuApplication.I.saveObject(this, key);
    }

    //将指定位置的账号移到首位
    public synchronized void update(int position) {
        // Example: [A, B, C] with position 2 becomes [C, A, B, C] after the insert, then removing
        // index 3 leaves [C, A, B]; position 0 saves nothing.
        if(position != 0) {
            String tmp = account.get(position);
            account.add(0, tmp);
            account.remove(position + 1);
            EyuApplication.I.saveObject(this, key);
        }
    }

}
