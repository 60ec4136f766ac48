/*
 * Posts a comment on an article together with the commenter's names and school, and passes the raw
 * reply string through unchanged.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppAddCommentManager extends AbstractWebLoadManager<String> {
    public void addComments(String userName, String fromusertype,
                            String articleId, String articleComment, String schoolName, String nickName) {

        JyUser userInfo = (JyUser) EyuApplication.I.readObject("eyu.user");
        // userType is taken from the JyUser saved under "eyu.user" rather than from the arguments.
        String userType = userInfo.getUsertype();

        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("userName", userName);
        parmas.put("articleId", articleId);
        parmas.put("articleComment", articleComment);
        parmas.put("schoolName", schoolName);
        parmas.put("nickName", nickName);
        parmas.put("userType", userType);
        startLoad(HttpActions.TEACH_ADD_COMMENTS_T_NEW, parmas);
    }

    @Override
    protected String paserJSON(String json) {
        return json;
    }

}
