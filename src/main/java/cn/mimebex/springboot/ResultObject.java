/*
 * Status result serialized to JSON as code and message, where code 1 means success and 0 means
 * failure. A new instance starts with code 0 and a default failure message. fail and success
 * overwrite both fields and return this, so they can be chained.
 */
package cn.mimebex.springboot;

import org.json.JSONObject;

public class ResultObject {
    private int code = 0;
    private String message = "操作失败";
    public int getCode() {
        return code;
    }
    public String getMessage() {
        return message;
    }

    public ResultObject() {

    }

    public ResultObject(int code) {
        this.code = code;
    }
    public ResultObject(int code,String message) {
        this.code = code;
        this.message = message;
    }
    /**
     * The flag picks both the code and which of the two messages is kept, so (true, s, f) gives
     * code 1 with s.
     */
    public ResultObject(boolean flag,String success,String fail) {
        this.code = flag?1:0;
        this.message = flag?success:fail;
    }

    public ResultObject fail(String message){
        this.code  = 0;
        this.message  = message;
        return this;
    }
    public ResultObject success(String message){
        this.code  = 1;
        this.message  = message;
        return this;
    }

    /**
     * Any exception from put is swallowed, and whatever was already added is still returned as the
     * JSON string.
     */
    public String toJson(){
        JSONObject rs = new JSONObject();
        try {
            rs.put("code", this.code);
            rs.put("message", this.message);
        }catch (Exception e){}
        return rs.toString();
    }
}
