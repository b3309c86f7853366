/*
 * Keeps one process-wide instance holding the user's details. The account, password and
 * registration flag live in shared preferences, and the UserBean is cached in memory. getUser
 * builds the bean on first use and loads it from the stored account when SSUtils.isLogin is true.
 * clean removes both credentials and drops the cached bean.
 */
package com.velritor.shenshu.bean;

import com.velritor.shenshu.App;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.utils.SharedPreferencesUtil;

public class LocalUserInfo {
    private static LocalUserInfo instance;
    private UserBean user;

    public static LocalUserInfo getInstance() {
        if (instance == null) {
            synchronized (LocalUserInfo.class) {
                if (instance == null) {
                    instance = new LocalUserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Once built, the bean is returned unchanged until setUser or clean replaces it. When there is
     * no login, an empty UserBean is cached.
     */
    public UserBean getUser() {
        if (user == null) {
            user = new UserBean();
            if (SSUtils.isLogin()) {
                user.load(getAcc());
            }
        }
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getAcc() {
        return SharedPreferencesUtil.getStringSharedPreference(App.getContext(), "acc", "");
    }

    public void setAcc(String acc) {
        SharedPreferencesUtil.saveStringSharedPreference(App.getContext(), "acc", acc);
    }

    public String getPwd() {
        return SharedPreferencesUtil.getStringSharedPreference(App.getContext(), "pwd", "");
    }

    public void setPwd(String pwd) {
        SharedPreferencesUtil.saveStringSharedPreference(App.getContext(), "pwd", pwd);
    }

    public boolean isRegist() {
        return SharedPreferencesUtil.getBooleanSharedPreference(App.getContext(), "is_regist", false);
    }

    public void setRegist(boolean regist) {
        SharedPreferencesUtil.saveBooleanSharedPreference(App.getContext(), "is_regist", regist);
    }


    /**
     * is_regist stays in place; only the two credentials and the cached user are cleared.
     */
    public void clean() {
        SharedPreferencesUtil.removeKey(App.getContext(), "pwd", null);
        SharedPreferencesUtil.removeKey(App.getContext(), "acc", null);
        user = null;
    }
}
