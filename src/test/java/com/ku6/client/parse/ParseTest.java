/*
 * Feeds Parse.parseData a sample reply for each integer kind and checks the entity it builds, then
 * checks what malformed replies return.
 */
package com.ku6.client.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ku6.client.entity.GetUploadServerEntity;
import com.ku6.client.entity.LoginEntity;
import com.ku6.client.entity.StatisticDataEntity;
import com.ku6.client.entity.UserInfoEntity;
import com.ku6.client.entity.VersionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parse.parseData on a reply of each kind it dispatches, and on malformed ones. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

    private final Parse parse = new Parse();

    @Test
    public void eachKindOfReply() {
        UserInfoEntity user = (UserInfoEntity) parse.parseData(1,
                "{\"result\":\"ok\",\"data\":{\"msg\":\"hi\",\"code\":\"0\",\"token\":\"t\"}}");
        // Fields are joined with "|" so one assertion compares them all. Kind 1 reads msg, code
        // and token from the nested data object.
        assertEquals("ok|hi|0|t", user.getResult() + "|" + user.getMsgText() + "|" + user.getResultcode() + "|" + user.getToken());

        GetUploadServerEntity server = (GetUploadServerEntity) parse.parseData(17, "v1;s1;up.example");
        assertEquals("v1|s1|http://up.example", server.getVid() + "|" + server.getSid() + "|" + server.getIP());

        StatisticDataEntity stat = (StatisticDataEntity) parse.parseData(18, "{\"status\":\"true\",\"msg\":\"ok\"}");
        assertEquals("true|ok", stat.getStatus() + "|" + stat.getMsg());

        VersionEntity version = (VersionEntity) parse.parseData(24,
                "{\"data\":{\"downloadUrl\":\"http://d.example/a.apk\",\"versionName\":\"2.1\",\"upgradeLevel\":\"2\"}}");
        assertEquals("2.1|2", version.getVersionName() + "|" + version.getUpgradeLevel());

        String[] counts = (String[]) parse.parseData(28, "{upcount:\"5\",downcount:\"2\",count:\"35\"}");
        // The array order is count, upcount, downcount, which differs from the reply's order. The
        // reply's unquoted keys must still parse.
        assertEquals("35|5|2", counts[0] + "|" + counts[1] + "|" + counts[2]);

        LoginEntity token = (LoginEntity) parse.parseData(37, "{\"status\":1,\"token\":\"tk\"}");
        assertEquals("1|tk", token.getStatus() + "|" + token.getToken());

        LoginEntity sns = (LoginEntity) parse.parseData(110,
                "{\"meta\":{\"err\":0,\"msg\":\"ok\"},\"data\":{\"uid\":\"9\",\"nick\":\"n\"}}");
        // Kind 110 takes result from meta.err, and uid and nick from data.
        assertEquals("0|9|n", sns.getResult() + "|" + sns.getUid() + "|" + sns.getNick());

        LoginEntity login = (LoginEntity) parse.parseData(120,
                "{\"status\":1,\"msgInfo\":\"{}\",\"nickname\":\"nn\",\"userid\":\"8\"}");
        assertEquals("1|nn|8", login.getStatus() + "|" + login.getNick() + "|" + login.getUid());

        // Kind 100 returns the reply string unchanged.
        assertEquals("/dir/", parse.parseData(100, "/dir/"));
    }

    @Test
    public void malformedReplies() {
        // A missing data object, non-JSON text and a non-numeric status all give null.
        assertNull(parse.parseData(1, "{\"result\":\"ok\"}"));
        assertNull(parse.parseData(110, "<html>"));
        assertNull(parse.parseData(120, "{\"status\":\"x\"}"));
        StatisticDataEntity stat = (StatisticDataEntity) parse.parseData(18, "not json");
        // Kind 18 still returns an entity for non-JSON input, with its fields left null.
        assertNull(stat.getStatus());
    }
}
