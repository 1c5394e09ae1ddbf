/*
 * Parses a statistics-upload reply into the handler's StatisticDataEntity, copying status and msg
 * only when they are present.
 */
package com.ku6.client.parse.handler;

import com.ku6.client.entity.StatisticDataEntity;
import com.ku6.client.parse.JsonTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送统计数据的接口返回类
 */
public class StatisticDataHandler {

    /**
     * Created once per handler, so repeated calls on one instance update and return the same
     * object.
     */
    private StatisticDataEntity entity = new StatisticDataEntity();

    /**
     * Returns null only for null or empty input. Malformed JSON is logged and still returns the
     * entity with whatever fields were set.
     */
    public StatisticDataEntity getEntity(String dataStr){
        JSONObject object ;
        // A null or "" reply skips parsing altogether. Whitespace-only text still reaches the JSON
        // parser and fails there.
        if (dataStr !=null && !dataStr.equals("")){
            try{
                object = new JSONObject(dataStr);
                // Checking both has and isNull means a JSON null leaves the field untouched
                // instead of storing text for it.
                if(object.has(JsonTag.StatisticDataTag.status) && !object.isNull(JsonTag.StatisticDataTag.status) ){
                    entity.setStatus(object.getString(JsonTag.StatisticDataTag.status));
                }
                if(object.has(JsonTag.StatisticDataTag.msg) && !object.isNull(JsonTag.StatisticDataTag.msg) ){
                    entity.setMsg(object.getString(JsonTag.StatisticDataTag.msg));
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            // Fields absent from this reply keep their earlier values: after a reply with msg
            // "ok", a reply with only status still reports msg "ok".
            return entity;
        }

        return null;
    }
}
