/*
 * Checks the code and message that ResultObject writes to JSON, parsing the output with org.json.
 */
package cn.mimebex.springboot;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ResultObjectTest {

    private void assertJson(int code, String message, ResultObject result) {
        JSONObject json = new JSONObject(result.toJson());
        assertEquals(code, json.getInt("code"));
        assertEquals(message, json.getString("message"));
    }

    @Test
    public void toJsonCarriesCodeAndMessage() {
        // A fresh object defaults to code 0 with the failure text. fail sets 0 even after
        // construction with 1, and the boolean constructor picks the second or third argument by
        // its flag.
        assertJson(0, "操作失败", new ResultObject());
        assertJson(1, "ok", new ResultObject().success("ok"));
        assertJson(0, "no", new ResultObject(1).fail("no"));
        assertJson(1, "yes", new ResultObject(true, "yes", "no"));
        assertJson(0, "no", new ResultObject(false, "yes", "no"));
    }
}
