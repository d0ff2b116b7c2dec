/*
 * Checks HomeWidget's template helpers: getString renders an inline FreeMarker source against a
 * model. Both getString and getTemplate return an empty string instead of throwing when the source
 * is malformed or the template is missing.
 */
package cn.mimebex.springboot;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class HomeWidgetTest {

    @Test
    public void getStringRendersTemplate() {
        assertEquals("你好 张三", HomeWidget.getString("你好 ${name}", Collections.<String, Object>singletonMap("name", "张三")));
        assertEquals("", HomeWidget.getString("${name", Collections.<String, Object>emptyMap()));
    }

    @Test
    public void getTemplateAnswersEmptyWhenMissing() {
        assertEquals("", new HomeWidget().getTemplate("none", Collections.<String, Object>emptyMap()));
    }
}
